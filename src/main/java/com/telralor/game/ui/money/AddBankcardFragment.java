/*
 * Collects a card holder name, card number, sheng and xian fields and an address, plus a bank
 * picked on a separate list screen, and posts them to the bank/add_user_bank endpoint. Tapping the
 * bank row opens AllbanksFragment with this fragment as its caller. When this screen becomes
 * visible again, the stored selection is copied into the bank label and bankId. The add button
 * runs validateInput and submits only if every required field is filled; success goes back one
 * screen and failure shows the server message in a toast.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.bank.BankAccountInfo;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * Form for adding a bank card. The bank is picked in AllbanksFragment, which writes the choice
 * back through setSelectedBank.
 */
public class AddBankcardFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private LinearLayout bankKindsLayout;
    private EditText nameEdit;
    private EditText cardNoEdit;
    private EditText addressEdit;
    private Button addButton;
    private EditText shengEdit;
    private EditText xianEdit;

    public TextView bankNameText;

    /**
     * String form of the chosen bank's numeric id. It stays null until fillBank runs with a
     * selection, and validateInput treats null as no bank chosen.
     */
    public String bankId;

    private AllbanksFragment bankListFragment;

    /**
     * Kept after it is shown, so each later visibility change writes the same bank into the form
     * again until another one is picked.
     */
    BankAccountInfo selectedBank = null;

    void setSelectedBank(BankAccountInfo selectedBank)
    {
        this.selectedBank = selectedBank;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle)
    {
        // The root view is inflated once and reused if the view is created again. bindViews and
        // the title run every time, so the fields and listeners point at the current views.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.add_bankcard, null);
        }

        this.bindViews(rootView);

        this.showAddBankTitle();

        return rootView;
    }

    private void submitBankcard(String name, String cardNo, String address, String sheng, String xian)
    {
        String url = String.format("%s/bank/add_user_bank", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("bank_id", bankId);
        request.addParam("real_name", name);
        request.addParam("card_no", cardNo);
        request.addParam("address", address);
        request.addParam("sheng", sheng);
        // The xian text is sent under the parameter name shi.
        request.addParam("shi", xian);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object caller, String url, JSONObject result, boolean bSuccess) {
                if (bSuccess)
                {
                    // Success leaves the form through a back press, which returns to the previous
                    // fragment.
                    getActivity().onBackPressed();
                }
                else
                {
                    // Failure shows the message MallRequest extracts from the response, with 未知错误
                    // as the fallback.
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    private void bindViews(View view)
    {
        bankNameText = (TextView) view.findViewById(R.id.tv_addbank_showbank);

        nameEdit = (EditText) view.findViewById(R.id.edit_addbank_name);
        cardNoEdit = (EditText) view.findViewById(R.id.edit_addbank_cardword);
        addressEdit = (EditText) view.findViewById(R.id.edit_addbank_address);
        addButton = (Button) view.findViewById(R.id.btn_addbank_tianjia);
        addButton.setOnClickListener(this);

        bankKindsLayout = (LinearLayout) view.findViewById(R.id.linear_addbankcard_bankkinds);
        bankKindsLayout.setOnClickListener(this);

        shengEdit = (EditText) view.findViewById(R.id.edit_addbank_sheng);
        xianEdit = (EditText) view.findViewById(R.id.edit_addbank_xian);
    }

    private void showAddBankTitle()
    {
        TitleBar titleBar = new TitleBar(getActivity());

        titleBar.setTitle("添加银行卡");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private boolean validateInput()
    {
        boolean bResult = false;
        String name = nameEdit.getText().toString();
        String cardNo = cardNoEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String sheng = shengEdit.getText().toString();

        // The checks run in a fixed order and stop at the first missing value, so at most one
        // toast appears. For example, a filled name with no bank chosen shows only the bank
        // prompt. The xian field is not checked.
        if (name.length() == 0) {
            ToastUtil.show(getContext(), "请输入持卡人姓名！");
        } else if (bankId == null) {
            ToastUtil.show(getContext(), "请选择开户银行！");
        } else if (cardNo.length() == 0) {
            ToastUtil.show(getContext(), "请输入银行卡号！");
        } else if (sheng.length() == 0) {
            ToastUtil.show(getContext(), "请输入省/直辖市！");
        } else if (address.length() == 0) {
            ToastUtil.show(getContext(), "请填写开户地址！");
        } else {
            bResult = true;
        }

        return bResult;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.linear_addbankcard_bankkinds:
                // A new list fragment is created on each tap and given this fragment, so it can
                // hand back the picked bank through setSelectedBank.
                bankListFragment = new AllbanksFragment();
                bankListFragment.setCallerFragment(this);
                FragmentNavigator.gotoFragment(AddBankcardFragment.this, bankListFragment, 0, false);
                break;
            case R.id.btn_addbank_tianjia:
                if (this.validateInput()) {
                    this.submitBankcard(nameEdit.getText().toString(), cardNoEdit.getText().toString(), addressEdit.getText().toString(),
                                shengEdit.getText().toString(), xianEdit.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onVisibilityChanged(int visibility)
    {
        showAddBankTitle();

        // The stored selection is copied into the form only when the screen becomes visible, such
        // as after returning from the bank list.
        if (visibility == View.VISIBLE) {
            fillBank(selectedBank);
        }
    }

    private void fillBank(BankAccountInfo selectedBank)
    {
        if (selectedBank != null) {
            String name = selectedBank.bankName;
            int bankId = selectedBank.bankId;
            String city = selectedBank.city;

            bankNameText.setText(name);
            // The int id becomes a string, so 12 becomes "12", which is the form the request
            // parameter takes.
            this.bankId = bankId + "";
        }
    }
}
