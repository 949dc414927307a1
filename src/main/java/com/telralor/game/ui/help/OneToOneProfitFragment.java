/*
 * Shows the rewards granted after a one-to-one service order and lets the buyer claim them.
 * Creating the view builds the title bar and list, then loadProfitItems fetches the order's reward
 * rows into profitItems, which ProfitAdapter renders. A "caipiao" row records its text in ballNum
 * and offers a change button that opens DoubleBallFragment for a result. onActivityResult stores
 * the pick in selectedBallNum and rebinds the list. claimReward sends the picked number, or
 * ballNum when none was picked, and both a successful claim and an empty reward list lead to the
 * contact dialog.
 */
package com.telralor.game.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ActionDialog;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.ui.user.CustomerServicerFragment;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一对一服务成功后碎片页面
 */
public class OneToOneProfitFragment extends FragmentRoot {

    public static java.lang.String FRAGMENT_KEY = "OneToOneProfitFragment_Key";

    /**
     * Request code that onActivityResult matches to recognise the reply from the number picker.
     */
    public static final int REQUEST_SELECT_BALL = 10;

    /**
     * Passed to DoubleBallFragment as the value of both its result extras.
     */
    public static final String SELECT_BALL_NUM_KEY = "SelectBallNum_Key";

    /**
     * Filled by the load callback and read by position in the adapter; cleared at the start of
     * each load.
     */
    private List<ProfitItem> profitItems = new ArrayList<>();

    private String orderNo;
    /**
     * Set while binding the "caipiao" row to that row's message text; claimReward sends it when no
     * number has been picked.
     */
    private String ballNum;//彩票编号

    /**
     * Number returned from DoubleBallFragment; null until a pick arrives, and while null the list
     * shows ballNum instead.
     */
    private String selectedBallNum;

    private ProfitAdapter adapter;

    private View contentView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_one_to_one_profit, container, false);

        initTitleBar();
        initViews();
        // Runs after initViews, so the adapter already exists when the response arrives and can be
        // refreshed.
        loadProfitItems();
        return contentView;
    }

    @Override
    public void onVisibilityChanged(int nSource) {

    }

    private void initViews() {
        RecyclerView rvProfit = (RecyclerView)contentView.findViewById(R.id.mRvProfit);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvProfit.setLayoutManager(layoutManager);
        rvProfit.setFocusable(false);

        adapter = new ProfitAdapter();
        rvProfit.setAdapter(adapter);

        // The claim uses whichever number is current at click time, picked or bound.
        contentView.findViewById(R.id.tv_gain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimReward();
            }
        });
    }

    /**
     * 读取获奖项目列表
     */
    private void loadProfitItems() {
        // Emptied before the request so a repeated load does not keep rows from an earlier
        // response.
        profitItems.clear();
        String mUrl = String.format("%s/order/get_fuli", MallRequest.apiUrl);

        MallRequest req = new MallRequest(mUrl, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Lets MallRequest ask whether this fragment's view still exists.
                return OneToOneProfitFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object core, String strUrl, JSONObject jsonobj, boolean bSucess) {
                if (bSucess) {
                    try {
                        // JSONObject.get throws JSONException when "items" is absent; that is
                        // caught below, leaving the list empty so the contact dialog is shown.
                        JSONArray mArray = (JSONArray)jsonobj.get("items");
                        // A null or empty array adds no rows.
                        if (mArray != null && mArray.length() > 0) {
                            for (int i = 0; i < mArray.length(); ++i) {
                                JSONObject itemObj = mArray.getJSONObject(i);

                                ProfitItem profitItem = new ProfitItem();
                                // "type" decides how the row is bound, "msg" fills the main text
                                // and "msg2" the secondary text.
                                profitItem.type = JsonUtil.getString(itemObj, "type");
                                profitItem.message = JsonUtil.getString(itemObj, "msg");
                                profitItem.secondMessage = JsonUtil.getString(itemObj, "msg2");
                                profitItems.add(profitItem);
                            }
                        }
                    } catch (JSONException e) {
                        // Rows parsed before a bad entry stay in the list.
                        e.printStackTrace();
                    }
                }

                // Refreshes after both success and failure so the list always matches profitItems.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // With no reward rows, for example after a failed request or an empty "items"
                // array, the buyer goes straight to the contact dialog.
                if (profitItems.size() == 0)
                    showContactDialog();

            }
        });
    }

    /**
     * 初始化标题栏控件
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());

        titleBar.setTitle("您的福利");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal,  new View.OnClickListener() {
            public void onClick(View v) {
               getActivity().finish();
            }
        });
    }

    /**
     * Must be called before the view is created; both requests send this value as "orderno".
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    //领奖
    private void claimReward() {
        // Posts the claim with orderno and a "caipiao" number: selectedBallNum when it is
        // non-empty, otherwise ballNum from the bound row. For example, with nothing picked and a
        // row showing "01 02 03", that text is sent.
        String mUrl = String.format("%s/order/add_fuli", MallRequest.apiUrl);

        MallRequest req = new MallRequest(mUrl, 1);
        req.addParam("orderno", orderNo);
        if (TextUtils.isEmpty(selectedBallNum))
            req.addParam("caipiao", ballNum);
        else
            req.addParam("caipiao", selectedBallNum);

        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return OneToOneProfitFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object core, String strUrl, JSONObject jsonobj, boolean bSucess) {
                // On success the contact dialog follows the toast; on failure the server message
                // or the fallback text is shown and the buyer can tap again.
                if (bSucess) {
                    String msg = MallRequest.getMessage(jsonobj, strUrl, "领取成功");
                    ToastUtil.show(getContext(), "领取成功");

                    showContactDialog();
                } else {
                    String msg = MallRequest.getMessage(jsonobj, strUrl, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }

            }
        });
    }

    private void showContactDialog() {
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY 9 through 18 counts as in hours, so 18:59 gives the one-hour text while
        // 19:00 or 08:59 gives the waiting text.
        int hour = now.get(Calendar.HOUR_OF_DAY);

        String actionType;

        if (hour >= 9 && hour <= 18) {
            actionType = "打手将在1小时内接单";
        } else {
            actionType = "等待打手接单";
        }

        // The dialog's two actions open the customer service page, or the order centre on its
        // typeWaitReceive page.
        ActionDialog dialog = new ActionDialog(getContext(), actionType, new ActionDialog.ActionDialogListener() {

            @Override
            public void onServicer() {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                        CustomerServicerFragment.class.getName());
                startActivity(intent);
            }

            @Override
            public void onOrders() {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                        MyOrderCentreFragment.class.getName());

                intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeWaitReceive);

                startActivity(intent);
            }
        });

        dialog.show(getView());
    }

    /**
     * 获奖内容数据对象
     */
    class ProfitItem {
        /**
         * Defaults are empty strings until the load callback replaces them with JsonUtil results.
         */
        private String type = "";
        private String message = "";
        private String secondMessage = "";

    }

    /**
     * Renders profitItems with list_item_my_profit_list rows; binding also records ballNum as a
     * side effect.
     */
    class ProfitAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProfitViewHolder itemHolder = (ProfitViewHolder) holder;
            bindItem(itemHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ProfitViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_profit_list, parent, false);

            ProfitViewHolder holder = new ProfitViewHolder(view);
            return holder;
        }

        public void bindItem(ProfitViewHolder holder, int position) {
            ProfitItem item = profitItems.get(position);
            String messageText = item.message;
            String secondMessage = item.secondMessage;
            holder.msgView.setText(messageText);
            holder.msgContentView.setText(secondMessage);

            // Only "caipiao" rows get the change and name views; the else branch hides them again
            // because a recycled holder may keep the visibility it had for a "caipiao" row.
            if (item.type.equals("caipiao")) {
                holder.changeView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                // Read right after the row's message is set, so ballNum equals item.message,
                // captured before a picked number can replace the text.
                ballNum = holder.msgView.getText().toString();

                // A picked number overrides the shown text; onActivityResult rebinds after a pick
                // so it appears.
                if (selectedBallNum != null)
                    holder.msgView.setText(selectedBallNum);
                else
                    holder.msgView.setText(ballNum);

                holder.changeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                                DoubleBallFragment.class.getName());

                        intent.putExtra(DoubleBallFragment.resultKey, OneToOneProfitFragment.SELECT_BALL_NUM_KEY);
                        intent.putExtra(DoubleBallFragment.redResultKey, OneToOneProfitFragment.SELECT_BALL_NUM_KEY);

                        // The reply comes back through this fragment's onActivityResult under
                        // REQUEST_SELECT_BALL.
                        startActivityForResult(intent, REQUEST_SELECT_BALL);
                    }
                });
            } else {
                holder.changeView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return profitItems == null ? 0 : profitItems.size();
        }
    }

    /**
     * Caches the four text views of one row so binding does not look them up again.
     */
    class ProfitViewHolder extends RecyclerView.ViewHolder {
        private final TextView msgView;
        private final TextView msgContentView;
        private final TextView changeView;
        private final TextView nameView;

        public ProfitViewHolder(View itemView) {
            super(itemView);

            msgView = (TextView)itemView.findViewById(R.id.tv_msg);
            msgContentView = (TextView)itemView.findViewById(R.id.tv_msgContent);
            changeView = (TextView)itemView.findViewById(R.id.tv_change);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Needs a non-null Intent, the picker's request code and RESULT_OK; a cancelled pick keeps
        // the previous selection.
        if (data != null) {
            if (requestCode == REQUEST_SELECT_BALL && resultCode == Activity.RESULT_OK) {
                selectedBallNum = data.getStringExtra(DoubleBallFragment.resultKey);
                String redBallBum = data.getStringExtra(DoubleBallFragment.redResultKey);

                // The list is rebound only when the resultKey extra was present.
                if (selectedBallNum != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
