/*
 * Lists the user's withdrawal records. createView binds a ListView to a WithdrawAdapter that reads
 * straight from the items field, then requests get_withdraw_list. The callback rebuilds items from
 * the response's items array, one WithdrawItem per entry, and notifies the adapter. The list is
 * shown when items has entries and an empty-state layout otherwise. Each row maps the numeric
 * state to a label, prints the amount with two decimals, shows the card's last four digits and
 * loads the bank logo or a fallback icon.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.bank.BankAccountInfo;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class DetailWithdrawFragment extends FragmentRoot{

    private ListView listView;
    private LinearLayout emptyView;

    /**
     * Cleared when a load returns a new list, so each load replaces the existing records.
     */
    private ArrayList<WithdrawItem> items = new ArrayList<>();

    /**
     * Created in bindViews, which must run before loadWithdrawList because the callback calls
     * notifyDataSetChanged on this adapter.
     */
    private WithdrawAdapter adapter;

    ArrayList<BankAccountInfo> accountList = new ArrayList<>();
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentView = null;
        if(fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_detail_withdraw, null);
        }

        setupTitleBar();
        bindViews(fragmentView);
        loadWithdrawList();

        return fragmentView;
    }

    private void loadWithdrawList(){
        String url = String.format("%s/money/get_withdraw_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object object, String msg, JSONObject jsonRoot, boolean bNetSuccess) {

                JSONArray jsonArray;
                if (bNetSuccess) {
                    try {

                        // JSONObject.get throws JSONException when the key is missing. That
                        // exception is caught below and leaves items as it was, because clear has
                        // not run yet.
                        jsonArray = (JSONArray) jsonRoot.get("items");
                        // This point is reached only on a network success. A failed request keeps
                        // the previous records in items, and they stay on screen after the notify.
                        items.clear();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int arrayLen = jsonArray.length();
                            for (int i = 0; i < arrayLen; ++i) {

                                // A JSONException from getJSONObject partway through stops the
                                // loop; the entries added before it stay in items and are shown.
                                JSONObject obj = jsonArray.getJSONObject(i);
                                WithdrawItem item = new WithdrawItem();
                                // Each field is read by key through JsonUtil, with state,
                                // user_bank_id and is_back read as ints and the rest as strings.
                                item.state  = JsonUtil.getInt(obj, "state");
                                item.time   = JsonUtil.getString(obj, "time");
                                item.userBankId = JsonUtil.getInt(obj, "user_bank_id");
                                item.amount = JsonUtil.getString(obj, "amount");
                                item.createTime = JsonUtil.getString(obj, "create_time");
                                item.waitTime = JsonUtil.getString(obj, "wait_time");
                                item.endTime = JsonUtil.getString(obj, "end_time");
                                item.isBack     = JsonUtil.getInt(obj, "is_back");
                                item.failReason = JsonUtil.getString(obj, "fail_reason");
                                item.realName   = JsonUtil.getString(obj, "real_name");
                                item.bankName  = JsonUtil.getString(obj, "bank_name");
                                item.cardNo    = JsonUtil.getString(obj, "card_no");
                                item.bankImage = JsonUtil.getString(obj, "bank_img");


                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //刷新界面
                adapter.notifyDataSetChanged();
                //有提现记录时显示列表
                if(items.size() > 0){
                    // Visibility follows items after the notify, so the empty page also appears
                    // when a failed first load left items empty.
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    //否则显示无提现记录界面
                }else{
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });

    }

    /**
     * Holder for one parsed record. The adapter displays only state, amount, endTime, createTime,
     * bankName, realName, cardNo and bankImage.
     */
    public static class WithdrawItem {
        public int state;
        public String time;
        public int userBankId;
        public String amount;
        public String createTime;
        public String waitTime;
        public String endTime;
        public int isBack;
        public String failReason;
        public String realName;
        public String bankName;
        public String cardNo;
        public String bankImage;
    }

    private void setupTitleBar() {

                TitleBar titleBar = new TitleBar(DetailWithdrawFragment.this.getActivity());
                titleBar.setTitle("提现记录");
                titleBar.showBackButton();
                titleBar.setRightVisible(false);

    }

    private void bindViews(View parent){
        //提现列表
        listView = (ListView) parent.findViewById(R.id.listV_detailwithdraw);

        //提现列表空页面
        emptyView = (LinearLayout) parent.findViewById(R.id.linear_detailwithdraw_smile);

        // The adapter reads the items field directly, so it sees the list the callback fills
        // without being handed it.
        adapter = new DetailWithdrawFragment.WithdrawAdapter();
        listView.setAdapter(adapter);

    }

    /**
     * Nothing happens on visibility changes; the list is loaded only in createView.
     */
    @Override
    public void onVisibilityChanged(int visibility) {

    }

    //提现列表
    class WithdrawAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the live size of items, so notifyDataSetChanged must follow any
            // change to that list.
            return items.size();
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

            WithdrawViewHolder holder;
            if (convertView == null){
                // Rows are inflated only when the ListView has no view to recycle. The holder is
                // kept in the tag so recycled rows skip the findViewById calls.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.detail_withdraw,null);
                holder = new WithdrawViewHolder();

                //绑定界面控件
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_detailW_amount);
                holder.bankNameView = (TextView) convertView.findViewById(R.id.tv_detailW_bankname);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_detailW_state);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_detailW_time);
                holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_detailW_createtime);
                holder.bankImageView = (ImageView) convertView.findViewById(R.id.img_detailW_bankimg);
                holder.realNameView = (TextView) convertView.findViewById(R.id.tv_detailW_realname);
                holder.cardNoView = (TextView) convertView.findViewById(R.id.tv_detailW_cardno);


                convertView.setTag(holder);
            } else {
                holder = (WithdrawViewHolder) convertView.getTag();
            }
            //转换提现状态码为文字描述
            switch(items.get(position).state){
                // Codes map as -1 failed, 0 processing, 1 arrived and 2 paid out. Any other code
                // leaves stateView with whatever text it already had.
                case -1:
                    holder.stateView.setText("提现失败");
                    break;
                case 0:
                    holder.stateView.setText("正在处理...");
                    break;
                case 1:
                    holder.stateView.setText("成功到账");
                    break;
                case 2:
                    holder.stateView.setText("已打款");
                    break;
                default:
                    break;
            }
            // The amount string becomes a float forced to two decimals, so a value read as 12.5
            // shows as 12.50.
            holder.amountView.setText(String.format("%.2f", PriceUtil.toFloat(items.get(position).amount)));//提现金额
            //强制输出两位小数
            holder.timeView.setText(items.get(position).endTime);
            holder.createTimeView.setText(items.get(position).createTime);
            holder.bankNameView.setText(items.get(position).bankName);
            holder.realNameView.setText(items.get(position).realName);

            //获取最后四位卡号
            {
                // Shows the last four characters of the card number, so 6222001234 gives (尾号 1234
                // ). An empty number clears the text so that a recycled row does not keep the old
                // tail.
                String cardNo = items.get(position).cardNo;
                if(cardNo.length()>0){
                    String str =cardNo.substring(cardNo.length()-4,cardNo.length());
                    holder.cardNoView.setText("(尾号 "+str +" )");
                }else{
                    holder.cardNoView.setText("");
                }
            }
            //获取银行logo
            {
                // Non-empty image addresses go to ImageLoaderUtils. Otherwise the launcher icon is
                // set, which also replaces a logo left in a recycled row.
                String bankImage = items.get(position).bankImage;
                if (bankImage!=null && bankImage.length()>0)
                    ImageLoaderUtils.displayImage2(bankImage, holder.bankImageView,true);
                else
                    holder.bankImageView.setImageResource(R.drawable.ic_launcher);
            }

            return convertView;
        }

    }


    //提现列表控件
    public class WithdrawViewHolder {
        public TextView amountView;
        public TextView bankNameView;
        public TextView stateView;
        public TextView timeView;
        public TextView createTimeView;
        public TextView realNameView;
        public TextView cardNoView;
        public ImageView bankImageView;

    }
}
