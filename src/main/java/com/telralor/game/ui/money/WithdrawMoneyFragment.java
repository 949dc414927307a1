/*
 * Drives a withdrawal form. It restores the last used withdrawal type, loads the balance and the
 * withdrawal-time notice, and fetches the account for that type: bank cards come through
 * BankCardLoader, and Alipay or WeChat accounts come from their own endpoints. Each account load
 * ends in updateAccountView, which shows either the add-account hint or the chosen account, and in
 * the second case sets bankUserId. A text watcher compares the typed amount with the displayed
 * balance to enable the confirm button. Confirming asks for a password in a popup, encodes it and
 * posts the withdrawal with the stored bankUserId and amount, while account screens opened from
 * here can hand back a choice through setSelectedAccount.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.model.user.BankCardLoader;
import com.telralor.game.model.user.bank.BankAccountInfo;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

import java.util.Locale;

public class WithdrawMoneyFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Inflated only on the first createView call; later calls return the same view tree.
     */
    View rootView;

    public LinearLayout bankCardChoose;
    public TextView bankKind;
    public TextView last4Number;
    public LinearLayout addHintLayout;
    public ImageView bankIcon;

    private ImageView clearAmountButton;

    private EditText amountEdit;
    private TextView allAllAmountPlaceholder;
    private TextView balanceText;
    private TextView yuanLabel;
    private TextView overLimitText;
    private TextView changeBeforeText;
    private TextView attentionText;
    private Button confirmButton;

    private LinearLayout btnContainer;

    /**
     * Id of the account the withdrawal will be sent to. Null means no account is usable yet, and
     * submitWithdraw refuses to post.
     */
    private String bankUserId;
    /**
     * Raw text of the amount field, captured when the confirm button is pressed; submitWithdraw
     * sends it unchanged.
     */
    private String amount;

    private BalanceLoader balanceLoader;
    private BankCardLoader accountSelector = null;
    /**
     * Package-visible and also set from outside through setSelectedAccount; onVisibilityChanged
     * pushes it into the view.
     */
    BankAccountInfo selectedAccount;

    /**
     * These codes are saved as strings in preferences and matched against the spinner's positions,
     * where position 0 is bank card and 1 is Alipay; WeChat has no spinner entry.
     */
    public static final int TYPE_BANK_CARD = 0;
    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_WECHAT = 2;

    int withdrawType = TYPE_BANK_CARD;
    SuperAutoComplete withdrawTypeSpinner;

    /**
     * Only stores the account. The view is updated when this fragment becomes visible again and
     * onVisibilityChanged calls updateAccountView.
     */
    public void setSelectedAccount(BankAccountInfo selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    /** 恢复保存的提现方式编号 */
    private int loadWithdrawType() {
        int type = TYPE_BANK_CARD;
        String savedType = PreferenceStore.getString("withdrawType");
        if (savedType != null) {
            int v = PriceUtil.toInt(savedType);
            // Any stored value other than the three known codes, such as 7, falls back to bank
            // card.
            if (v == TYPE_BANK_CARD || v == TYPE_ALIPAY || v == TYPE_WECHAT) {
                type = v;
            }
        }
        return type;
    }

    /** 保存提现方式编号 */
    private void saveWithdrawType(int type) {
        // Called only from submitWithdraw after its account check, so the type is remembered when
        // a withdrawal is posted with an account, not when the spinner changes.
        PreferenceStore.putString("withdrawType", "" + type, -1L);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // Later calls skip inflation but still rebind listeners and reload data on the existing
        // tree.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.withdraw_layout, null);

        // Must come before bindViews, because setupWithdrawTypeSpinner inside it uses withdrawType
        // to pick the entry shown.
        withdrawType = loadWithdrawType();

        bindViews(rootView);
        loadBalance();
        checkWithdrawTime();

        setupTitleBar();
        // Starts the account fetch for the restored type, after clearing any previous selection.
        showAddAccountHint(withdrawType);
        return rootView;
    }

    private void loadBalance() {
        this.balanceLoader = new BalanceLoader();
        this.balanceLoader.load(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return WithdrawMoneyFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (!isSuccess) {
                    return;
                }

                String balance = JsonUtil.getString(result, "balance");
                // The balance is reformatted to two decimals with Locale.US so its decimal
                // separator is a dot, which lets the amount watcher parse it with Double.valueOf.
                WithdrawMoneyFragment.this.balanceText.setText(String.format(Locale.US, "%.2f", PriceUtil.toFloat(balance)));
            }
        });
    }

    /**检查提现时间*/
    public void checkWithdrawTime() {
        String urlString = String.format("%s/money/check_time_can_take_money", MallRequest.apiUrl);
        MallRequest request = new MallRequest(urlString, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return WithdrawMoneyFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    String detail = JsonUtil.getString(result, "detail");
                    // On success the server's detail text replaces the attention notice.
                    attentionText.setText(detail);
                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });

    }

    /**
     * 没有绑定提现账户时显示的提示内容
     */
    private void showAddAccountHint(int type) {
        // Clearing both first means an account from the previous type is not submitted while the
        // new type's account is still loading.
        selectedAccount = null;
        bankUserId = null;

        withdrawType = type;
        // Both the hint and the account row stay hidden until the load callback calls
        // updateAccountView, which shows one of them.
        addHintLayout.setVisibility(View.INVISIBLE);
        bankCardChoose.setVisibility(View.GONE);
        TextView hintText = (TextView) addHintLayout.findViewById(R.id.add_hint);

        if (type == TYPE_BANK_CARD) {
            hintText.setText("您还没有添加银行卡，请先添加");
            loadBankCards();

        } else if (type == TYPE_WECHAT) {
            hintText.setText("您还没有微信信息，请先添加");
            loadThirdPartyAccount();

        } else if (type == TYPE_ALIPAY) {
            hintText.setText("您还没有支付宝信息，请先添加");
            loadThirdPartyAccount();
        }
    }

    public void submitWithdraw(String password) {
        // Stops a confirm that comes before any account load has succeeded.
        if (bankUserId == null) {
            ToastUtil.show(getActivity(), "请先添加提现账户");
            return;
        }
        // The type is saved before the request is sent, whatever its outcome.
        saveWithdrawType(withdrawType);

        String urlString = String.format("%s/money/user_take_money_ex", MallRequest.apiUrl);
        MallRequest request = new MallRequest(urlString, 1);
        // bankUserId is set only by updateAccountView with a non-null account, and is cleared
        // whenever the withdraw type changes.
        request.addParam("user_bank_id", bankUserId);
        request.addParam("tradepassword", password);
        request.addParam("amount", amount);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return WithdrawMoneyFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    String fragName = DetailWithdrawFragment.class.getName();
                    // On success the withdrawal detail screen is started, and this screen is
                    // popped through the activity's back handling.
                    CommonFragmentActivity.startWithFragment(getActivity(), fragName);
                    getActivity().onBackPressed();

                } else {
                    String msg = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }

        });
    }

    public void loadBankCards() {
        accountSelector = new BankCardLoader(getContext(), new BankCardLoader.BankCardLoadListener() {
            @Override
            public void onLoaded(boolean success) {
                if (success) {
                    // When the load fails, selectedAccount keeps its current value, which
                    // showAddAccountHint has just set to null, so the hint is shown.
                    selectedAccount = accountSelector.getSelectedAccount();
                }
                updateAccountView(selectedAccount);
            }
        });
        accountSelector.load();
    }

    /**
     * 微信或支付宝提现账号
     */
    private void loadThirdPartyAccount() {
        String serverHost = MallRequest.apiUrl;
        String wechatUrlString = serverHost + "/bank/get_user_wx";
        String alipayUrlString = serverHost + "/bank/get_user_alipay";

        // Any type other than Alipay uses the WeChat endpoint.
        String urlString = wechatUrlString;
        if (withdrawType == TYPE_ALIPAY) {
            urlString = alipayUrlString;
        }

        MallRequest request = new MallRequest(urlString, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return WithdrawMoneyFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    // A fresh object is filled from the whole reply. On failure selectedAccount
                    // stays as showAddAccountHint left it, so null leads to the hint.
                    selectedAccount = new BankAccountInfo();
                    selectedAccount.parseJson(result);
                }
                updateAccountView(selectedAccount);
            }
        });
    }

    private void bindViews(View rootView) {
        // Gives focus to a placeholder view so the amount field does not hold it when the screen
        // opens.
        rootView.findViewById(R.id.no_focus).requestFocus();

        withdrawTypeSpinner = (SuperAutoComplete) rootView.findViewById(R.id.ed_withdraw_type);
        yuanLabel = (TextView) rootView.findViewById(R.id.tv_yuan);
        overLimitText = (TextView) rootView.findViewById(R.id.tv_chaoguo);
        changeBeforeText = (TextView) rootView.findViewById(R.id.tv_changebefore);

        bankIcon = (ImageView) rootView.findViewById(R.id.img_outstand_imgshow);
        amountEdit = (EditText) rootView.findViewById(R.id.edit_writemoney);
        last4Number = (TextView) rootView.findViewById(R.id.tv_last4number);
        balanceText = (TextView) rootView.findViewById(R.id.tv_summoney);
        attentionText = (TextView) rootView.findViewById(R.id.tv_attention);

        bankCardChoose = (LinearLayout) rootView.findViewById(R.id.bankcard_choose);
        bankCardChoose.setOnClickListener(this);
        addHintLayout = (LinearLayout) rootView.findViewById(R.id.bankcard_add_hint_ll);
        addHintLayout.setOnClickListener(this);
        bankKind = (TextView) rootView.findViewById(R.id.tv_bankkinds);

        clearAmountButton = (ImageView) rootView.findViewById(R.id.img_delete);
        clearAmountButton.setOnClickListener(this);

        btnContainer = (LinearLayout) rootView.findViewById(R.id.linear_withdraw_btn_ll);
        confirmButton = (Button) rootView.findViewById(R.id.btn_suretixian);
        confirmButton.setOnClickListener(this);

        allAllAmountPlaceholder = (TextView) rootView.findViewById(R.id.tv_alltixian);
        allAllAmountPlaceholder.setOnClickListener(this);

        setupWithdrawTypeSpinner();

        SpannableString ss = new SpannableString("请输入提现金额");
        // The second argument true makes 15 a dip size, so the hint text is sized on its own,
        // apart from the field's text size.
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(15, true);
        ss.setSpan(size, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountEdit.setHint(new SpannedString(ss));

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText calls from the clear and withdraw-all
                // buttons.
                String inputAmountText = amountEdit.getText().toString().trim();
                String balaneAmountText = balanceText.getText().toString().trim();
                if (inputAmountText.isEmpty()) {//输入内容为空
                    overLimitText.setVisibility(View.GONE);
                    changeBeforeText.setVisibility(View.VISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                    yuanLabel.setVisibility(View.VISIBLE);

                    clearAmountButton.setVisibility(View.GONE);
                    btnContainer.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                    confirmButton.setEnabled(false);
                } else {//输入不为空情况
                    // While the balance text is still empty because its reply has not arrived,
                    // none of the states below change. For example, an input of 150 against 100.00
                    // takes the over-limit branch, while 100 against 100.00 is not greater and
                    // enables the button.
                    if (inputAmountText.length() > 0 && balaneAmountText.length() > 0) {
                        // Double.valueOf throws NumberFormatException on text like "." or "1..2",
                        // in which case the button is disabled.
                        Double inputAmount;
                        Double balaneAmount;
                        try {
                            inputAmount = Double.valueOf(inputAmountText);
                            balaneAmount = Double.valueOf(balaneAmountText);
                        } catch (NumberFormatException e) {
                            btnContainer.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                            confirmButton.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                            confirmButton.setEnabled(false);
                            return;
                        }
                        if (inputAmount > balaneAmount) {//输入金额大于余额
                            ToastUtil.show(getContext(),"超过可提现金额，请重新输入");
                            overLimitText.setVisibility(View.VISIBLE);
                            changeBeforeText.setVisibility(View.GONE);
                            balanceText.setVisibility(View.GONE);
                            yuanLabel.setVisibility(View.GONE);

                            btnContainer.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                            confirmButton.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                            confirmButton.setEnabled(false);
                        } else {//输入金额小于余额
                            overLimitText.setVisibility(View.GONE);
                            changeBeforeText.setVisibility(View.VISIBLE);
                            balanceText.setVisibility(View.VISIBLE);
                            yuanLabel.setVisibility(View.VISIBLE);
                            clearAmountButton.setVisibility(View.VISIBLE);
                            btnContainer.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                            confirmButton.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                            confirmButton.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void setupWithdrawTypeSpinner() {
        final String[] withdrawTypeList = {"提现到银行卡", "提现到支付宝"};
        withdrawTypeSpinner.setSuggestions(withdrawTypeList, null);
        withdrawTypeSpinner.clearKeyListener();
        withdrawTypeSpinner.setShowAllListAlways(true);

        // Only two entries exist, so a saved WeChat type (2) shows entry 0, bank card, while
        // withdrawType itself stays 2 until the user picks an entry.
        int showType = withdrawType < withdrawTypeList.length ? withdrawType : 0;
        withdrawTypeSpinner.setTextFromSuggestion(showType);

        withdrawTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Positions map straight to types, and picking one reloads the account for that
                // type through showAddAccountHint.
                if (pos == 0) {
                    showAddAccountHint(TYPE_BANK_CARD);

                } else if (pos == 1) {
                    showAddAccountHint(TYPE_ALIPAY);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("提现");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping either the account row or the add hint leads to the bank list for bank
            // cards, and to the third-party account settings screen for the other types.
            case R.id.bankcard_choose:
                if (withdrawType == TYPE_BANK_CARD) {
                    openBankList();
                    
                } else {
                    openWithdrawSetting();
                }
                break;

            case R.id.bankcard_add_hint_ll:
                if (withdrawType == TYPE_BANK_CARD) {
                    openBankList();

                } else {
                    openWithdrawSetting();
                }
                break;

            case R.id.img_delete:
                // Setting null text fires the watcher's empty-input branch, which also greys and
                // disables the confirm button.
                amountEdit.setText(null);
                clearAmountButton.setVisibility(View.GONE);
                overLimitText.setVisibility(View.GONE);
                changeBeforeText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.VISIBLE);
                yuanLabel.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_alltixian:
                String  balanceMoney = balanceText.getText().toString();
                // Copies the formatted balance into the field. The watcher then compares equal
                // values, which is not over the limit, so the button is enabled.
                amountEdit.setText(balanceMoney);
                break;

            case R.id.btn_suretixian:
                // Kept in a field because submitWithdraw runs later, from the popup callback.
                this.amount = amountEdit.getText().toString();

                // Zero and negative amounts are rejected before the password popup opens.
                if (PriceUtil.toFloat(amount) <= 0) {
                    ToastUtil.show(getActivity(), "请输入正确的提现金额!");
                    return;
                }

                PasswordConfirmPopup.PasswordConfirmListener listener = new PasswordConfirmPopup.PasswordConfirmListener() {
                    private String password;

                    // Accepts any input with no local check and keeps it for onVerifyResult, so
                    // password stays null unless this ran first.
                    @Override
                    public boolean verifyPassword(String pwd) {
                        this.password = pwd;
                        return true;
                    }

                    @Override
                    public void onVerifyResult(boolean success, int rescode) {
                        if (this.password != null) {
                            // Only the encoded form leaves this class; submitWithdraw posts it as
                            // tradepassword.
                            String encodePassword = PasswordEncoder.encode(this.password);
                            WithdrawMoneyFragment.this.submitWithdraw(encodePassword);
                        } else {
                            ToastUtil.show(getContext(), "请输入提现密码！");
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onDismissed() {
                    }
                };

                PasswordConfirmPopup popup = new PasswordConfirmPopup(this, getContext(), listener);
                popup.setPasswordHint("请输入提现密码");
                popup.setPopupShown(getView(), true);
                break;

            default:
                break;
        }
    }

    private void openBankList() {
        ListOfBankFragment fragment = new ListOfBankFragment();
        fragment.setWithdrawFragment(this);
        FragmentNavigator.gotoFragment(this, fragment, 0, false);
    }

    private void openWithdrawSetting() {
        WithdrawOtherSettingFragment fragment = new WithdrawOtherSettingFragment();
        fragment.setWithdrawTarget(this, withdrawType);
        FragmentNavigator.gotoFragment(this, fragment, 0, false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();

        // Runs when coming back from the account screens, so an account handed in through
        // setSelectedAccount is shown.
        if (visibility == View.VISIBLE) {
            // Focus goes back to the placeholder view, as in bindViews.
            rootView.findViewById(R.id.no_focus).requestFocus();
            this.updateAccountView(this.selectedAccount);
        }
    }

    void updateAccountView(BankAccountInfo account) {
        // A null account shows the add hint and leaves bankUserId as it is.
        if (account == null) {
            addHintLayout.setVisibility(View.VISIBLE);
            bankCardChoose.setVisibility(View.GONE);
            return;
        }

        addHintLayout.setVisibility(View.GONE);
        bankCardChoose.setVisibility(View.VISIBLE);

        // This is the only place bankUserId gets a value.
        this.bankUserId = String.valueOf(account.userBankId);

        String icon = account.iconPath;
        if (icon == null || icon.length() <= 0) {
            // 恢复默认图标
            bankIcon.setImageResource(R.drawable.ic_launcher);
        } else {
            // The icon path is appended to the JSON host followed by /image.
            String fullIconUrl = MallRequest.jsonUrl + "/image" + icon;
            ImageLoaderUtils.displayImage2(fullIconUrl, bankIcon, true);
        }

        String accountNo = account.accountNo;
        if (withdrawType == TYPE_BANK_CARD) {
            bankKind.setText(account.bankName);

            // For bank cards only the last four characters are shown: an accountNo of length 16
            // ending in 5678 becomes 尾号 5678, and numbers of four or fewer characters are shown
            // whole.
            int len = accountNo.length();
            if (len > 4) {
                String lastFour = accountNo.substring(len - 4, len);
                String tail = "尾号 " + lastFour;
                last4Number.setText(tail);

            } else {
                last4Number.setText(accountNo);
            }

        } else {
            // For Alipay and WeChat the account number goes in the bank-name slot, and the holder
            // name, when it is non-empty, goes in the second line.
            bankKind.setText(accountNo);
            last4Number.setText("");
            if (account.accountName.length() > 0) {
                last4Number.setText(account.accountName);
            }
        }
    }
}
