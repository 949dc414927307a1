/*
 * Drives a login screen that signs a user in either with a phone number plus SMS code or with an
 * account plus password, offering saved accounts from a drop-down list. createView inflates the
 * layout and wires views, then onActivityCreated builds the loading window and asks AccountManager
 * for saved accounts, whose callback fills the list, an id-keyed lookup map and the text watchers.
 * The login button routes through doLogin to the vcode or password path according to loginMode,
 * and a successful result finishes the host activity with RESULT_OK. A 60-tick countdown gates the
 * "get code" button and is saved to PreferenceStore in onDestroyView, then resumed in initViews.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.login.LoginCallbacks;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.NetworkUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.PersonalPageFragment;
import com.telralor.game.ui.component.popmenu.MenuItem;
import com.telralor.game.ui.component.popmenu.MorePopMenu;
import com.telralor.game.util.CountDownHelper;
import com.telralor.game.util.PasswordMasker;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.util.ViewUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登陆
 *
 */
public class LoginFragment extends FragmentRoot implements CountDownHelper.CountdownListener{
    private static final String loginErrorMsgKey = "login_error_msg";  // 登陆错误消息
    private static final String loginAccountIdKey = "login_accountid";
    private static final String loginRspCodeKey = "login_rsp_code";
    /**
     * Keys read from each saved-account map: accountIdKey gives the id shown in the list and used
     * as the lookup key, passwordKey gives the stored password reused when the masked field is
     * left unchanged.
     */
    private static final String accountIdKey = "item_account_id";
    private static final String passwordKey = "item_password";  // 登陆关联密码
    private static final String passwordLengthKey = "item_password_length";
    private static final String itemDeleteKey = "item_delete";
    /**
     * These static flags outlive any one fragment instance, so a new LoginFragment starts with
     * whatever values the previous one left until setAccountListVisible or the account callback
     * resets them.
     */
    private static boolean listVisible = false;   // 列表显示
    private static boolean listExpanded = false;   //呼出->true/收回->false
    /**
     * Set to 0 when saved accounts exist and -1 when none do; choosing a list row overwrites it
     * with that row's position.
     */
    private static int selectedIndex = -1;  // 当前选择的帐户

    /**
     * While false, the next updateClearButtons call for that field hides its clear button whatever
     * show says, then sets the flag; resetting them gives each field one forced-hidden start.
     */
    private static boolean accountInitDone = false;    // 账号初始化
    private static boolean passwordInitDone = false;

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText vcodeEdit;
    private Button accountIndicator;
    private Button accountRemoveButton1;
    private Button accountRemoveButton2;
    private Button passwordRemoveButton;
    private ListView accountListView;
    private ImageView accountListShadow;
    private LoadingPopupWindow loadingDialog2;  //登陆中
    private TextView forgetPasswordLink;
    private TextView freeRegisterLink;
    private TextView vcodeButton;

    /**
     * Masks the password field; it is filled with "********" for saved accounts, and isChanged
     * tells loginWithPassword whether the user typed a new password.
     */
    private PasswordMasker passwordMasker;

    private View rootView;
    MorePopMenu popMenu;

    /**
     * Values compared by switchLoginWay and doLogin: 1 shows the SMS-code layout, 2 shows the
     * password layout.
     */
    private final int vcodeLoginType = 1;
    private final int passwordLoginType = 2;
    /**
     * loginWay is flipped by the switch link; loginMode, below, is the copy that doLogin actually
     * reads.
     */
    private int loginWay = vcodeLoginType;
    private boolean smsLoginMode =false;

    private LayoutInflater layoutInflater;
    /**
     * Ticks left before the code button re-enables; 0 means idle, and startCountdown turns 0 into
     * countdownSeconds.
     */
    private int countdown = 0;
    /**
     * Holds the button's color from before the countdown so onTick can restore it when the count
     * ends.
     */
    private int savedTextColor = 0;
    private CountDownHelper countdownTimer = null;

    /**
     * Message id passed to CountDownHelper start and cancel, and checked in onTick so other ticks
     * are ignored.
     */
    private final int countdownMessage = 2015;
    /**
     * PreferenceStore key under which onDestroyView stores the remaining countdown as a string.
     */
    private final String vcodeTimeKey = "RegisterVCode_Time";
    private final int countdownSeconds = 60;
    private String[] accountTypes = new String[]{"个人", "商家"};

    private Button loginButton = null;

    /**
     * Saved accounts, one map per account; the same list object is handed to AccountAdapter, so
     * the list view shows exactly these rows.
     */
    ArrayList<HashMap<String, Object>> accountItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Index of accountItems by account id, built in the load callback; it stays null until that
     * callback runs.
     */
    HashMap<String, HashMap<String, Object>> accountItemMap = null;
    /**
     * Set when the account text matches a saved account or a list row is chosen, and cleared on
     * the next password edit.
     */
    private boolean accountFromHistory = false;
    /**
     * Read by doLogin to pick loginWithVcode or loginWithPassword; it starts as the SMS-code type.
     */
    int loginMode = vcodeLoginType;
    /**
     * Request code 4097, matched in onActivityResult to recognize returns from RegisterActivity.
     */
    private final int registerRequestCode = 4096 + 1;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.login_pagetable_personer, container, false);
        setupTitleBar();
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the loading window with a null anchor and false, the same form used once a login
        // result arrives.
        loadingDialog2.show(null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in createView because it needs the host activity; doLogin and
        // both login paths rely on it existing.
        loadingDialog2 = new LoadingPopupWindow(getActivity(), "登录中...");  // 登陆中窗口

        // Everything that depends on saved accounts, including the text watchers, is set up inside
        // this callback.
        AccountManager.getLoginManager().loadAccounts(new LoginCallbacks.AccountActionCallback() {
            @Override
            public void onAccountsLoaded(final ArrayList<HashMap<String, Object>> dataItems) {
                accountItems = dataItems;
                accountItemMap = new HashMap<String, HashMap<String, Object>>();

                // 保存账号列表
                if (accountItems.size() > 0) {
                    selectedIndex = 0;
                    for(int i=0; i<accountItems.size(); ++i)
                    {
                        String key = accountItems.get(i).get(accountIdKey).toString();
                        accountItemMap.put(key, accountItems.get(i));
                    }
                    accountIndicator.setVisibility(View.VISIBLE);
                } else {
                    selectedIndex = -1;
                    accountIndicator.setVisibility(View.INVISIBLE);
                }

                // 设置文本&密码
                if (selectedIndex == -1) {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                } else {
                    String account = accountItems.get(selectedIndex).get(accountIdKey).toString();
                    accountEdit.setText(account);
                    passwordMasker.setText("********");
                }

                // 准备账号列表
                AccountAdapter accountListAdapter = new AccountAdapter(getActivity(), accountItems, R.layout.listitem_accountlist);
                accountListView.setAdapter(accountListAdapter);
                // Reset so the first clear-button update of each field starts hidden.
                accountInitDone = false;
                passwordInitDone = false;
                // Added after the setText calls above, so the prefill itself does not trigger this
                // watcher.
                accountEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // 删除输入框按钮
                        String account = accountEdit.getText().toString();
                        if (account.isEmpty()) {
                            updateClearButtons(false, true);
                        } else {
                            updateClearButtons(true, true);
                        }
                        // 判断是否存在当前账号
                        HashMap<String, Object> itemMap = accountItemMap.get(account);
                        if (itemMap != null) {
                            accountFromHistory = true;
                            passwordMasker.setText("********");
                        } else {
                            passwordMasker.setText("");
                        }
                        // 设置光标焦点位置
                        if (account.equals("")){
                            ViewUtil.setFocusable(accountEdit, true);
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                passwordEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any edit to the password ends the history match, so the password is no
                        // longer treated as the saved one.
                        if(accountFromHistory)
                        {
                            accountFromHistory = false;
                        }
                        String pwd = passwordEdit.getText().toString();
                        if (pwd.isEmpty()){
                            updateClearButtons(false, false);
                        }else {
                            updateClearButtons(true, false);
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Puts the cursor after the prefilled account text.
                accountEdit.setSelection(accountEdit.getText().toString().length());
            }

            @Override
            public void onDeleted() {
            }

            @Override
            public void onSaved() {
            }
        }
        );
        initHook();
    }

    /**
     * Builds a title bar with the title, a back button and the right button hidden; it is rerun on
     * each visibility change.
     */
    public void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("请登录");
        titleBar.showBackButton();
        titleBar.setRightVisible(false); // hide top right button
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
    }

    private void initViews() {

        accountEdit = (EditText) rootView.findViewById(R.id.account_id);
        passwordEdit = (EditText) rootView.findViewById(R.id.password);
        vcodeEdit = (EditText) rootView.findViewById(R.id.vcode);

        passwordMasker = new PasswordMasker();
        accountIndicator = (Button) rootView.findViewById(R.id.account_indicator);
        accountRemoveButton1 = (Button)rootView.findViewById(R.id.account_id_remove1);
        accountRemoveButton2 = (Button)rootView.findViewById(R.id.account_id_remove2);
        passwordRemoveButton = (Button) rootView.findViewById(R.id.password_remove);
        accountListView = (ListView) rootView.findViewById(R.id.account_list);
        loginButton = (Button)rootView.findViewById(R.id.login_btn);
        accountListShadow = (ImageView) rootView.findViewById(R.id.account_list_shadow);
        forgetPasswordLink = (TextView)rootView.findViewById(R.id.forgetpasswd_link);
        freeRegisterLink = (TextView)rootView.findViewById(R.id.freeregister_link);

        final TextView loginWaysText = (TextView) rootView.findViewById(R.id.tv_loginWays);
        // Each click toggles between modes: leaving SMS mode shows the password layout and labels
        // the link for switching back, and the popup menu is rebuilt on every toggle.
        rootView.findViewById(R.id.ll_switchLoginWays).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!smsLoginMode){
                    loginWaysText.setText("短信验证登录");
                    smsLoginMode = true;
                    loginWay = passwordLoginType;
                    initLoginWayMenu();
                    switchLoginWay(loginWay);
                }else {
                    smsLoginMode = false;
                    loginWay = vcodeLoginType;
                    loginWaysText.setText("账号密码登录");
                    initLoginWayMenu();
                    switchLoginWay(loginWay);
                }
            }
        });

        vcodeButton = (TextView)rootView.findViewById(R.id.tv_get_vcode);
        vcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = accountEdit.getText().toString().trim();
                // The request sign is the MD5 of the trimmed phone followed by a fixed secret
                // string, sent with the phone to the server.
                String secretKey = "YOUR_SIGN_SECRET";
                String sign = Md5Util.md5(phone + secretKey);
                // Only an empty phone is rejected here; any non-empty text is sent as is.
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.show(getActivity(), "请输入正确的手机号！");
                }else {
                    requestVcode(phone, sign);
                    // The countdown starts right away, without waiting for the server's reply.
                    startCountdown();
                }
            }
        });

        // Resumes a countdown left over from a previous view; only a positive parsed value
        // restarts it.
        String vcodeTime = PreferenceStore.getString(vcodeTimeKey);
        if (vcodeTime != null) {
            int time = PriceUtil.toInt(vcodeTime);
            if (time > 0) {
                countdown = time;
                startCountdown();
            }
        }
    }

    /**
     * Disables the code button, recolors it and starts one-second ticks; a countdown restored from
     * preferences keeps its value because only 0 is replaced by 60.
     */
    private void startCountdown(){
        if(vcodeButton != null){
            vcodeButton.setEnabled(false);
            savedTextColor = vcodeButton.getCurrentTextColor();
            vcodeButton.setTextColor(Color.parseColor("#3c9efa"));
            if(countdown == 0) countdown = countdownSeconds;
            // One timer is reused; an existing one is cancelled first so two tick streams never
            // run at once.
            if(countdownTimer == null){
                countdownTimer = new CountDownHelper(this);
            }else {
                countdownTimer.cancel(countdownMessage);
            }
            countdownTimer.start(countdownMessage,0,1000);
        }
    }
    private void requestVcode(String phone, String sign){
        // Builds the endpoint from MallRequest.apiUrl and sends the phone, type "5" and the sign.
        String url = String.format("%s/user/send_vcode", new Object[]{MallRequest.apiUrl});
        MallRequest request = new MallRequest(url, 0);
        request.addParam("phone", phone);
        request.addParam("type", "5");
        request.addParam("sign", sign);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object requestTag, String url, JSONObject response, boolean success) {
                String defaultMsg = "未知错误";
                if (success) {
                    String defaultMsg1 = "成功";
                    String msgValue = MallRequest.getMessage(response, url, defaultMsg1);
                    ToastUtil.show(getActivity(), msgValue);
                }else {

                    String msgValue = MallRequest.getMessage(response, url, defaultMsg);
                    ToastUtil.show(getActivity(), msgValue);
                }

            }

            @Override
            public boolean isAlive() {
                return LoginFragment.this.isViewAlive();
            }
        });
    }


    /**
     * A menu choice passes its item id, 1 or 2, straight to switchLoginWay as a login type.
     */
    private void initLoginWayMenu(){
        popMenu = new MorePopMenu(getContext());
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(1, "验证码登录"));
        items.add(new MenuItem(2, "账号密码登录"));
        popMenu.setItems(items);
        popMenu.setItemClickListener(new MorePopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(View view, MenuItem item, int position) {
                switchLoginWay(item.getId());
            }
        });
    }

    /**
     * Type 1 shows the SMS-code block and hides the password block; any other value shows the
     * password block. The value is stored in loginMode for doLogin.
     */
    private void switchLoginWay(int loginWay){
        if(loginWay == vcodeLoginType){
            rootView.findViewById(R.id.login_by_vcode_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login_by_password_ll).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.login_by_vcode_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.login_by_password_ll).setVisibility(View.VISIBLE);
        }
        loginMode = loginWay;
    }

    @Override
    public boolean onViewTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listVisible) {
                int[] location = new int[2];
                accountListView.getLocationInWindow(location);
                int x = (int) event.getX();     //touch point x
                int y = (int) event.getY();     //touch point y
                // For example, with the list at (20, 300) and 200 by 150 pixels, a touch at (100,
                // 500) lies below 450 and closes the list.
                if (x < location[0] || x > (location[0] + accountListView.getWidth()) || y < location[1] || y > (location[1] + accountListView.getHeight())) {
                    setAccountListVisible(false);
                }
            }
        }
        return false;
    }

    private void initListeners() {
        passwordMasker.attach(passwordEdit, null);  // 密码显示
        // Touching the account field closes the list, sets its clear button from whether the text
        // is empty, and hides the password clear button; returning false lets the field still take
        // the touch.
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                setAccountListVisible(false);
                String account = accountEdit.getText().toString();
                if (!account.isEmpty()){
                    updateClearButtons(true,true);
                }else {
                    updateClearButtons(false,true);
                }
                passwordRemoveButton.setVisibility(View.GONE);
                return false;
            }
        });
        // Touching the password field closes the list and sets its clear button from the text,
        // then hides the account clear button.
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                setAccountListVisible(false);
                String password = passwordEdit.getText().toString();
                if (!password.equals("")){
                    updateClearButtons(true,false);
                }else {
                    updateClearButtons(false,false);
                }
                updateClearButtons(false,true);
                return false;
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is taken from the whole page before logging in.
                ViewUtil.setFocusable(rootView, false);
                final String ownerkind = "个人";
                if (ownerkind.equals("")) {
                    ToastUtil.show(getContext(), "请选择个人或商家");
                }else {
                    int mode = 1;
                    if (!ownerkind.equals("个人") && ownerkind.equals("商家")) {  // == 商家
                        mode = 2;
                        ToastUtil.show(getContext(), "商家账号");
                    }
                    // Stores the account mode for PersonalPageFragment before the login starts.
                    PersonalPageFragment.saveMode(mode);

                    doLogin();
                }

            }
        });
        // Choosing a saved account fills the field with that id, moves the cursor to the end,
        // records the position, closes the list and refocuses the field; the init flags are reset
        // first so clear buttons start hidden.
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accountFromHistory = true;
                accountInitDone = false;
                passwordInitDone = false;
                String accountId = accountItems.get(position).get(accountIdKey).toString();
                accountEdit.setText(accountId);  // 设置选择
                accountEdit.setSelection(accountId.length());  // 设置光标位置
                selectedIndex = position;
                setAccountListVisible(false);
                accountEdit.setFocusable(true);
                accountEdit.setFocusableInTouchMode(true);
                accountEdit.requestFocus();
                accountEdit.requestFocusFromTouch();
            }
        });
        // Toggles the list from the static listExpanded flag and hides both clear buttons.
        accountIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.setFocusable(rootView, false);
                if (listExpanded) {   //开合列表
                    setAccountListVisible(false);
                } else {
                    setAccountListVisible(true);
                }
                updateClearButtons(false,true);
                updateClearButtons(false,false);
            }
        });

        // Both account clear buttons empty the field; getAccountRemoveButton decides which one is
        // visible.
        accountRemoveButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                updateClearButtons(false,true);
            }
        });

        accountRemoveButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                updateClearButtons(false,true);
            }
        });



        passwordRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
                passwordRemoveButton.setVisibility(View.GONE);
            }
        });

        // Type 1 opens registration and type 2 opens password recovery in RegisterActivity.
        freeRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister(1);
            }
        });
        forgetPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister(2);
            }
        });

    }

    // 显示或收起账号列表
    private void setAccountListVisible(boolean show) {
        // Opening sets both static flags true, points the indicator up and shows the list and its
        // shadow; closing reverses each step.
        if (show) {
            listExpanded = true;
            listVisible = true;
            accountIndicator.setBackgroundResource(R.drawable.indicator_up);
            accountListView.setVisibility(View.VISIBLE);
            accountListShadow.setVisibility(View.VISIBLE);

        } else {
            listExpanded = false;
            listVisible = false;
            accountIndicator.setBackgroundResource(R.drawable.indicator_down);
            accountListView.setVisibility(View.GONE);
            accountListShadow.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * With saved accounts the first clear button is used and the second hidden; with none, the
     * reverse, so at most one account clear button can show at a time.
     */
    private Button getAccountRemoveButton(){
        Button button;
        if (accountItems.size() > 0) {
            accountRemoveButton2.setVisibility(View.GONE);
            button = accountRemoveButton1;
        } else {
            accountRemoveButton1.setVisibility(View.GONE);
            button = accountRemoveButton2;
        }
        return button;
    }

    /**
     * Shows or hides the clear button of one field; showing either field's button hides the other
     * field's button.
     */
    private void updateClearButtons(boolean show, boolean isAccountView) {
        if (isAccountView) {
            if (show) {
                getAccountRemoveButton().setVisibility(View.VISIBLE);
                passwordRemoveButton.setVisibility(View.GONE);
            } else {
                getAccountRemoveButton().setVisibility(View.GONE);
            }

            // The first call after a reset always ends hidden; for example, a list selection fires
            // the watcher with non-empty text, which would show the button, but this forces it
            // back to GONE.
            if (!accountInitDone) {
                getAccountRemoveButton().setVisibility(View.GONE);   //initial value
                accountInitDone = true;
            }
        } else {
            if (show) {
                passwordRemoveButton.setVisibility(View.VISIBLE);
                getAccountRemoveButton().setVisibility(View.GONE);
            } else {
                passwordRemoveButton.setVisibility(View.GONE);
            }
            if (!passwordInitDone) {
                passwordRemoveButton.setVisibility(View.GONE);   //initial value
                passwordInitDone = true;
            }
        }
    }
    /**
     * Checks for a network, then a non-empty account, then dispatches by loginMode.
     */
    private void doLogin(){
        // With no network the loading window is called with null and false and a three-second
        // toast is shown.
        if(NetworkUtil.getNetworkType(getActivity()) == NetworkUtil.NetworkType.NET_TYPE_NO)
        {
            loadingDialog2.show(null,false);
            ToastUtil.show(getActivity(),"网络不可用，请检测网络设置!", 3000);
        }
        else {
            String account = accountEdit.getText().toString();
            if(account.isEmpty())
            {
                ToastUtil.show(getActivity(),"请输入注册手机号");
            }
            else {
                // loginMode 2 uses the password path; every other value uses the SMS-code path.
                if(loginMode == passwordLoginType) {
                    loginWithPassword(account);
                }else {
                    loginWithVcode(account);
                }
            }
        }
    }

    /**
     * Rejects an empty password, then chooses which password to send.
     */
    private void loginWithPassword(String account){
        String password = passwordEdit.getText().toString();
        if(password.isEmpty()){
            ToastUtil.show(getActivity(),"请输入密码");
        }else {
            // A typed password is encoded with PasswordEncoder; an unchanged mask means the stored
            // password for this account id is sent, which needs the account to be present in
            // accountItemMap.
            if (passwordMasker.isChanged()) {
                password = PasswordEncoder.encode(password);
            } else {
                password = accountItemMap.get(account).get(passwordKey).toString();
            }
            // The loading window is anchored on the root view while the request runs.
            loadingDialog2.show(rootView, true);
            // The first argument false marks a password login; the callback touches the UI only if
            // the view still exists.
            AccountManager.getLoginManager().login(false, account, password, new LoginCallbacks.LoginCallback() {
                @Override
                public void onResult(boolean isSuccess,@Nullable UserInfo userInfo ,@Nullable String errorMsg) {
                    if (isViewAlive()) {
                        if (isSuccess) {
                            loadingDialog2.show(null, false);
                            onLoginResult(true,(String)null);
                        } else {
                            onLoginResult(false, errorMsg);
                            loadingDialog2.show(null, false);
                        }
                    }
                }
            });
        }
    }
    /**
     * The SMS-code path rejects an empty code, otherwise sends the account and code with true as
     * the first argument.
     */
    private void loginWithVcode(final String account ){
        final String vcode = vcodeEdit.getText().toString();
        if(vcode.isEmpty()){
            ToastUtil.show(getActivity(),"请输入验证码");
        }else {
            loadingDialog2.show(rootView, true);
            AccountManager.getLoginManager().login(true, account, vcode, new LoginCallbacks.LoginCallback() {
                @Override
                public void onResult(boolean isSuccess,@Nullable UserInfo userInfo ,@Nullable String errorMsg) {
                    if (isViewAlive()) {
                        if (isSuccess) {
                            loadingDialog2.show(null, false);
                            onLoginResult(true,(String)null);
                        } else {
                            onLoginResult(false, errorMsg);
                            loadingDialog2.show(null, false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Success returns RESULT_OK to the host activity and closes it; failure shows the error
     * message for two seconds.
     */
    void onLoginResult(boolean ret, String errorMsg) {
        if (ret)  //success
        {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else    //fail
        {
            ToastUtil.show(getActivity(), errorMsg, 2000);
        }
    }

    private void initHook() {
    }

    @Override
    public void onTick(int messageType) {
        if(messageType == countdownMessage){
            String value ;
            if(countdown - 1 >= 0){
                value = String.format("%s秒后重新获取", new Object[]{countdown});
            }else {
                value = "获取短信验证码";
            }
            vcodeButton.setText(value);
            countdown--;
            if(countdown < 0){
                countdown = 0;
                countdownTimer.cancel(messageType);
                vcodeButton.setEnabled(true);
                vcodeButton.setTextColor(savedTextColor);
            }
        }
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        if (countdown > 0) {
            countdownTimer.cancel(countdownMessage);
            PreferenceStore.putString(vcodeTimeKey, String.valueOf(countdown));
        } else {
            PreferenceStore.remove(vcodeTimeKey);
        }

    }

    /**
     * Opens RegisterActivity for a result, passing the type; recovery, type 2, also passes the
     * current account text as the phone.
     */
    private void openRegister(int chooseType){
        Intent intent = new Intent();
        intent.setClass(getActivity(), RegisterActivity.class);
        intent.putExtra("regtype_key", chooseType);
        if(chooseType == 2){
            intent.putExtra("register_PhoneKey", accountEdit.getText().toString());
        }
        startActivityForResult(intent,registerRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == registerRequestCode && resultCode == Activity.RESULT_OK){
            String phone = data.getStringExtra("register_PhoneKey");
            accountEdit.setText(phone);
            accountEdit.setSelection(phone.length());
        }
    }

    /**
     * Adapter for the saved account list
     */
    public class AccountAdapter extends BaseAdapter {

        /**
         * The adapter keeps the caller's list and layout id; its count is the list's size.
         */
        protected Context context;
        protected ArrayList<HashMap<String, Object>> items;
        protected int layoutId;

        public AccountAdapter(Context c, ArrayList<HashMap<String, Object>> data, int layout) {
            context = c;
            items = data;
            layoutId = layout;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows with a ViewHolder so views are looked up only when a row is first
         * inflated, then binds the account id for this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, null);
                holder = new ViewHolder();
                holder.accountIdText = (TextView) convertView.findViewById(R.id.item_account_id);
                holder.deleteButton = (Button) convertView.findViewById(R.id.item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.accountIdText.setText((String) items.get(position).get(accountIdKey));
            // A new listener is bound on every call because a recycled row can show a different
            // position than before.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(position));
            return convertView;
        }

        class DeleteClickListener implements View.OnClickListener {

            private int position;

            public DeleteClickListener(int i) {
                position = i;
            }

            @Override
            public void onClick(View v) {
            }
        }

        /**
         * Caches the two child views of a row, stored as the row's tag.
         */
        class ViewHolder {
            public TextView accountIdText;
            public Button deleteButton;
        }
    }
}
