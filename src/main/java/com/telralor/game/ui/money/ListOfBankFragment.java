/*
 * Shows the user's saved bank cards from the server in a single-choice list and pushes the chosen
 * card to a linked withdraw screen. createView inflates the layout, starts loadBankList, wires the
 * views and title bar, and sets a row click handler. Every reply, tap and deletion ends in
 * refreshSelection, which redraws the rows and passes the card at selectedIndex, or null when that
 * index is out of range, to withdrawFragment. selectedIndex is the state shared by the row
 * checkboxes, the delete action and the withdraw screen. The title bar's delete text opens a
 * confirmation popup, then sends a delete request followed by a reload.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.bank.BankAccountInfo;
import com.telralor.game.ui.component.ConfirmPopup;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOfBankFragment extends FragmentRoot implements View.OnClickListener {

    private ListView listView;
    private LinearLayout emptyView;

    private View rootView;

    /**
     * Index into bankCards of the card shown as checked. It starts at 0, so the first card is
     * chosen by default. Any value outside 0..size-1 means no card is passed to the withdraw
     * screen.
     */
    private int selectedIndex;

    /**
     * Receives the selected card. It must be set through setWithdrawFragment before any reply or
     * tap reaches refreshSelection, which calls it without a null check.
     */
    WithdrawMoneyFragment withdrawFragment;

    ArrayList<BankAccountInfo> bankCards = new ArrayList<BankAccountInfo>();

    private TitleBar dialog;

    private BankListAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_of_bank, null);
        }
        // The reply handler goes through refreshSelection, which needs the adapter, list and empty
        // views that initViews creates on the next line.
        loadBankList();
        initViews(rootView);
        initTitleBar();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap makes the tapped row the selection. refreshSelection then redraws the
                // checkboxes and hands that card to withdrawFragment.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                refreshSelection();
            }
        });
        return rootView;
    }

    public void setWithdrawFragment(WithdrawMoneyFragment withdrawFragment) {
        this.withdrawFragment = withdrawFragment;
    }

    public void loadBankList() {
        // The list is cleared only when a successful reply arrives; a failed request keeps the
        // current list and shows no message.
        String url = String.format("%s/bank/get_user_bank_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object tag, String url, JSONObject jsonObj, boolean isSuccess) {

                if (isSuccess) {
                    bankCards.clear();
                    try {
                        // If "items" is absent, the JSONException is caught and bankCards stays
                        // cleared, so the screen falls back to the empty view.
                        JSONArray itemObj = (JSONArray) jsonObj.get("items");
                        if (itemObj != null && itemObj.length() > 0) {
                            int lenth = itemObj.length();
                            for (int i = 0; i < lenth; i++) {
                                JSONObject obj = itemObj.getJSONObject(i);
                                BankAccountInfo info = new BankAccountInfo();
                                // Each element becomes one BankAccountInfo, added in reply order,
                                // so list positions line up with selectedIndex.
                                info.parseJson(obj);
                                bankCards.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse error, so the empty view and the withdraw screen
                    // reflect whatever was parsed. A selectedIndex left beyond the new size gives
                    // withdrawFragment null.
                    refreshSelection();
                }

            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * Syncs everything that depends on bankCards and selectedIndex: list-versus-empty visibility,
     * the row checkboxes, and the account given to withdrawFragment. With two cards and
     * selectedIndex 1 the second card is passed; with selectedIndex -1 or 2 it passes null.
     */
    private void refreshSelection() {
        updateEmptyState();
        adapter.notifyDataSetChanged();

        BankAccountInfo selectedAccount = selectedIndex >= 0 && selectedIndex < bankCards.size() ? bankCards.get(selectedIndex) : null;
        withdrawFragment.setSelectedAccount(selectedAccount);
    }

    /**
     * Asks the server to delete the card with the given id. On success it resets the selection to
     * the first card and reloads the list; on failure it shows the server message, or the fixed
     * fallback text, as a toast.
     */
    public void deleteBank(String bankId) {
        String url = String.format("%s/bank/del_user_bank", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("user_bank_id", bankId);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object tag, String url, JSONObject jsonObj, boolean isSuccess) {
                if (isSuccess) {
                    // After a successful delete the first card becomes the selection, and the
                    // reload passes it to the withdraw screen once the new list arrives.
                    selectedIndex = 0;
                    loadBankList();
                    adapter.notifyDataSetChanged();
                } else {
                    String msg = MallRequest.getMessage(jsonObj, url, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * Caches the four row views on the row's tag so recycled rows skip findViewById.
     */
    public class BankItemHolder {
        public TextView bankKindView;
        public TextView last4View;
        public CheckBox checkBox;
        public ImageView iconView;
    }

    private void initTitleBar() {
        dialog = new TitleBar(getActivity());
        // 页面标题
        dialog.setTitle("银行列表");
        dialog.showBackButton();
        dialog.setRightVisible(true);

        // The right title text deletes the selected card. With an empty list it only shows a toast
        // asking the user to pick a card.
        dialog.showRightText("删除", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bankCards.size() == 0) {
                    ToastUtil.show(getContext(), "请选择一张银行卡");
                    return;
                }
                // 删除银行卡
                confirmDelete();
            }
        });
    }

    public void confirmDelete()
    {
        ConfirmPopup popup = new ConfirmPopup(getActivity(), "确定删除选中的银行卡？", new ConfirmPopup.ConfirmListener() {

            @Override
            public void onConfirm() {
                // Only a selectedIndex inside the list deletes a card; otherwise nothing happens.
                if (selectedIndex >= 0 && selectedIndex < bankCards.size()) {
                    // The numeric card id is sent to the server as a string parameter.
                    String bankId = "" + bankCards.get(selectedIndex).userBankId;
                    deleteBank(bankId);
                    // Moves the selection to the previous card straight away. With three cards and
                    // selectedIndex 2, index 1 becomes checked; deleting index 0 gives -1, which
                    // passes null until a success reply sets selectedIndex back to 0.
                    selectedIndex = selectedIndex - 1;
                    refreshSelection();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        popup.show(rootView);
    }

    private void initViews(View rootView) {
        // Shown in place of the list when there are no cards.
        emptyView = (LinearLayout) rootView.findViewById(R.id.linear_banklist_smile);

        LinearLayout addBankCardView = (LinearLayout) rootView.findViewById(R.id.linear_listofbank_addbankcard);
        // Taps on the add-card row are handled in onClick below.
        addBankCardView.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.listV_listofbank);
        adapter = new BankListAdapter();
        listView.setAdapter(adapter);

        // Sets the initial visibility from whatever bankCards holds before any reply.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (bankCards.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linear_listofbank_addbankcard:
               // Opens the add-card screen. The card list is reloaded whenever onVisibilityChanged
               // is called with VISIBLE.
               FragmentNavigator.gotoFragment(this, new AddBankcardFragment(), 0, false);
                break;
            default:
                break;
        }
    }

    class BankListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bankCards.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads bankCards directly by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankItemHolder holder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_listofbank_item, null);

                holder = new BankItemHolder();
                holder.bankKindView = (TextView) convertView.findViewById(R.id.tv_item_bankkinds);
                holder.last4View = (TextView) convertView.findViewById(R.id.tv_item_last4number);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_listofbank);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img_listofbank_imgshow);
                convertView.setTag(holder);
            } else {
                holder = (BankItemHolder) convertView.getTag();
            }

            String bankName = bankCards.get(position).bankName;
            holder.bankKindView.setText(bankName);

            String bankAccount = bankCards.get(position).accountNo;
            int len = bankAccount.length();
            // Shows only the last four characters of the account number, so "6222020012345678"
            // gives "5678". The account number needs at least four characters for this substring.
            String last4 = bankAccount.substring(len - 4, len);
            holder.last4View.setText(last4);

            String smallIcon = bankCards.get(position).iconPath;
            if (smallIcon != null && smallIcon.length() > 0) {
                // A non-empty iconPath is appended to MallRequest.jsonUrl plus "/image" to form
                // the image address; otherwise the launcher icon is shown.
                ImageLoaderUtils.displayImage2(MallRequest.jsonUrl + "/image" + smallIcon, holder.iconView, true);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_launcher);
            }

            // Only the row at selectedIndex is checked. Every notifyDataSetChanged redraws the
            // rows, so the check follows taps.
            if (selectedIndex == position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar on every visibility change. On becoming visible it also refreshes
        // the empty state and reloads the cards.
        initTitleBar();

        if (visibility == View.VISIBLE) {
            updateEmptyState();
            loadBankList();
        }
    }
}
