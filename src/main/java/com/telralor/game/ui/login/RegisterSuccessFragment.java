/*
 * Shows the screen after registration: a claim area, a login button and a coupon link that opens a
 * drop-down list of the gift bags supplied through setGiftBags. The login button and the popup's
 * confirm text both end the host activity with RESULT_OK and the phone number given earlier
 * through setPhoneNumber. The title bar is configured when the view is created and again on each
 * visibility change. The class also holds a static helper that sizes a ListView to fit all its
 * rows, and a helper that maps coupon parameters to a drawable.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.login.model.GiftBagData;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.buy.BuyManager;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.component.ConfirmPopup;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

/**
 * Registration-success screen. The phone number set through setPhoneNumber is handed back to the
 * calling activity as the "register_PhoneKey" extra when the screen finishes.
 */
public class RegisterSuccessFragment extends FragmentRoot {

    View rootView;

    SuperAutoComplete autoComplete;

    Button loginBtn;

    Button claimPrizeBtn;

    ListView prizeListView;

    String phoneNumber;

    //是否能够领取 false 不能 true能
    boolean claimEnabled = true;

    /**
     * Set in showDiscountPopup from the builder chain. The popup's row and confirm listeners read
     * this field only when clicked, and by then it holds the shown popup.
     */
    BuyManager popup;


    /**
     * 优惠券布局
     */
    private LinearLayout prizeClaimLayout;
    /**
     * 下划线
     */
    private TextView lineText;

    /**
     * 领取礼包--点击弹出优惠券界面
     */
    private LinearLayout giftBagLayout;

    /**
     * 优惠券列表
     */
    private ArrayList<GiftBagData.GiftBagItem> giftBags;

    /**
     * setupTitleBar runs before the views are bound. It only touches the title bar, not
     * rootView.
     */
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_success, container, false);
        setupTitleBar();

        // bindViews must run before setListeners, which attaches listeners to the claimPrizeBtn
        // and loginBtn fields that bindViews assigns.
        bindViews();
        setListeners();
        return rootView;
    }

    private void showTipPopup()
    {
        // Builds a confirmation popup with an empty message whose confirm and cancel callbacks do
        // nothing, and shows it over this fragment's root view.
        ConfirmPopup popup = new ConfirmPopup(getContext(), "", new ConfirmPopup.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {

            }

            @Override
            public void onCancel()
            {

            }
        });
        popup.show(getView());
    }

    private void bindViews()
    {
        lineText = (TextView) rootView.findViewById(R.id.tv_line);
        giftBagLayout = (LinearLayout) rootView.findViewById(R.id.ll_gainGiftBag);
        claimPrizeBtn = (Button) rootView.findViewById(R.id.claim_prize_btn);
        loginBtn = (Button) rootView.findViewById(R.id.login_btn);
        prizeClaimLayout = (LinearLayout) rootView.findViewById(R.id.prize_claim_ll);
        // The claim section is made visible whatever visibility the layout declares.
        prizeClaimLayout.setVisibility(View.VISIBLE);

        giftBagLayout.setOnClickListener(new View.OnClickListener()
        {
            // The KITKAT annotation matches the one on showDiscountPopup, so this call stays
            // within the declared API range.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v)
            {
                showDiscountPopup();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showDiscountPopup()
    { // 优惠券弹出层

        View popLayout = LayoutInflater.from(getContext())
                .inflate(R.layout.pop_voucher_discount, null);
        bindPopupViews(popLayout);
        // The popup is as wide as the underline view and, through showAsDropDown, is anchored
        // under it with a 10 pixel vertical offset.
        int pawidth = lineText.getWidth();
        popup = new BuyManager.BuyPopupBuilder(getActivity()).setContentView(popLayout).setFocusable(true)
                .setSize(pawidth, -1).setOutsideTouchable(true).setBackgroundAlpha(0.5F).create()
                .showAsDropDown(lineText, 0, 10);
    }

    private void bindPopupViews(View v)
    {
        ListView voucherListView = (ListView) v.findViewById(R.id.lv_voucherDiscount);
        TextView sureGetVoucher = (TextView) v.findViewById(R.id.tv_getGiftBag);
        // The adapter reads giftBags each time it builds a row, so the list shows whatever
        // setGiftBags last stored; a null list gives zero rows.
        GiftBagAdapter giftBagAdapter = new GiftBagAdapter();
        voucherListView.setAdapter(giftBagAdapter);
        giftBagAdapter.notifyDataSetChanged();

        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping any coupon row only closes the popup; the tapped position is not used.
                popup.dismiss();
            }
        });

        sureGetVoucher.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the popup first, then ends the activity with the phone number, exactly as
                // the login button does.
                popup.dismiss();
                if (claimPrizeBtn.isEnabled()) {
                }

                Intent data = new Intent();
                data.putExtra("register_PhoneKey", phoneNumber);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
    }

    /**
     * Stores the list by reference without copying; the coupon popup reads it when it builds its
     * rows.
     */
    public void setGiftBags(ArrayList<GiftBagData.GiftBagItem> giftBags)
    {
        this.giftBags = giftBags;
    }

    private void setListeners()
    {
        claimPrizeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClaimClick();
            }
        });
        // Finishes the host activity with RESULT_OK. phoneNumber may still be null if setPhoneNumber
        // was never called.
        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (claimPrizeBtn.isEnabled()) {

                }

                Intent data = new Intent();
                data.putExtra("register_PhoneKey", phoneNumber);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();

            }
        });
    }

    /**
     * Reconfigures the shared title bar: it sets the title and hides
     * the background, left icon and right area. It is re-applied on every visibility change
     * because other fragments change the same bar.
     */
    private void setupTitleBar()
    {
        TitleBar titleBar = new TitleBar(getActivity());

        titleBar.setTitle("注册成功");

        titleBar.hideAllBackgrounds();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    private void bindPrizeList()
    {
        // Looks up the prize list and hides it with GONE, so it takes no layout space.
        prizeListView = (ListView) rootView.findViewById(R.id.prize_lv);

        prizeListView.setVisibility(View.GONE);
    }

    /*
     * 本Fragment显示时的逻辑
     */
    @Override
    public void onVisibilityChanged(int visible)
    {
        setupTitleBar();
    }

    public void setPhoneNumber(String phone_number)
    {
        phoneNumber = phone_number;
    }



    /**
     * Chooses by claimEnabled: true calls isClaimable and false calls onClaimDefault; neither path
     * changes any field or view.
     */
    private void onClaimClick()
    {
        if (claimEnabled) {
            isClaimable();
        } else {
            onClaimDefault();
        }
    }

    private void onClaimDefault()
    {
    }

    private boolean isClaimable()
    {
        boolean ans = false;
        return ans;
    }

    // 设置ListView高度
    public static void setListViewHeight(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // The height is the sum of every row measured at its natural size, plus one divider
        // between each pair of rows; for 3 rows of 40 px and a 2 px divider it is 120 + 2*2 = 124
        // px.
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++)
                { // listAdapter.getCount()返回数据项的数目
                    // A fresh row view is made for each position, with no recycled view, so every
                    // row is measured from its own content.
                    View listItem = listAdapter.getView(i, null, listView);
                    // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the row reports the
                    // height its content wants.
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height =
                    totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * Adapter that reports zero items. Its getView reuses a given row view or inflates a new one,
     * then hands it to bindItemView, which fills nothing.
     */
    private class PlaceholderAdapter extends BaseAdapter
    {

        public PlaceholderAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        private View inflateItemView(int position)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.listview_common_one_item, null);

            return view;
        }

        public void bindItemView(View view, int position)
        {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;

            if (convertView == null) {
                view = inflateItemView(position);
            } else {
                view = convertView;
            }

            bindItemView(view, position);

            return view;
        }

    }

    /**
     * 做图券，领取优惠券
     */
    class GiftBagAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Zero rows when setGiftBags has not been called or was given null.
            return giftBags == null ? 0 : giftBags.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        /**
         * A recycled row is filled again with its new item's text.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_gift_bag, null);
            }
            // Child views are looked up on every call, because recycled rows carry no cached
            // holder.
            RelativeLayout rl_discountBg = (RelativeLayout)
                    view.findViewById(R.id.rl_discountBg);
            TextView tv_useCondition = (TextView)
                    view.findViewById(R.id.tv_use_condition);
            TextView tv_discountNumber = (TextView)
                    view.findViewById(R.id.tv_discount);
            if (giftBags != null) {
                // getCount reads this same list, so the positions the ListView passes fall within
                // its size.
                GiftBagData.GiftBagItem giftBag = giftBags.get(i);
                tv_useCondition.setText(giftBag.useCondition);
                tv_discountNumber.setText(giftBag.discount);
            }
            return view;
        }
    }

    /**
     * Maps a coupon's effect time and activity type to a drawable, using isAvailable to choose the
     * plain or the used variant. For type 1 the time picks a band of five: 3 gives blue, 7 green,
     * 12 orange and 18 pink. For type 0 only the exact values 1 or 90, 5 or 95, and 22 match. Any
     * other combination, such as type 1 with time 0 or 25, leaves resId at 0 and returns
     * ic_launcher.
     */
    private int getCouponIcon(int fEffectTime, int fActType, boolean isAvailable)
    {
        int resId = 0;
        if (fActType == 1) {
            if (fEffectTime > 0 && fEffectTime <= 5) {
                if (isAvailable) {
                    resId = R.drawable.ic_coupon_blue;
                } else {
                    resId = R.drawable.ic_usedcoupon_blue2;
                }
            } else if (fEffectTime > 5 && fEffectTime <= 10) {
                if (isAvailable) {
                    resId = R.drawable.ic_coupon_green;
                } else {
                    resId = R.drawable.ic_usedcoupon_green2;
                }
            } else if (fEffectTime > 10 && fEffectTime <= 15) {
                if (isAvailable) {
                    resId = R.drawable.ic_coupon_orange;
                } else {
                    resId = R.drawable.ic_usedcoupon_orange2;
                }
            } else if (fEffectTime > 15 && fEffectTime <= 20) {
                if (isAvailable) {
                    resId = R.drawable.ic_coupon_pink;
                } else {
                    resId = R.drawable.ic_usedcoupon_pink2;
                }
            }
        } else if (fActType == 0) {
            if (fEffectTime == 1 || fEffectTime == 90) {
                if (isAvailable) {
                    resId = R.drawable.ic_coupon_nigh;
                } else {
                    resId = R.drawable.ic_usedcoupon_nigh2;
                }
            } else if (fEffectTime == 5 || fEffectTime == 95) {
                if (isAvailable) {
                    resId = R.drawable.ic_coupon_nighfive;
                } else {
                    resId = R.drawable.ic_usedcoupon_nighfive2;
                }
            } else if (fEffectTime == 22) {
                if (isAvailable) {
                    resId = R.drawable.ic_coupon_seventeight;
                } else {
                    resId = R.drawable.ic_usedcoupon_seventeight;
                }
            }
        }
        return resId == 0 ? R.drawable.ic_launcher : resId;
    }
}
