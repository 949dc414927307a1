/*
 * Collects the account details a buyer must hand over for an order and posts them to the mall API.
 * setOrderInfo has to be called before the view is created. createView reads orderInfo to decide
 * which optional sections to show: platform/server, and zhenying with sub-account. It also starts
 * a game-data load whose success triggers a second request for per-category extra fields, each
 * inflated as a row into mLLDiscountInfo. On submit, validateInputs checks the fixed fields and
 * validateExtraFields checks the extra rows. The plain values are then cached in
 * HistoryWorkerInfo, the sensitive ones go through PasswordEncoder, and everything is sent as one
 * jsondata parameter. Success opens the one-to-one customer chat for the order.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.MinValueFocusListener;
import com.telralor.game.ui.component.HistoryWorkerInfo;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.help.OneToOneCustomerFragment;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 填写代练号信息
 */
public class FillInformationFragment extends FragmentRoot implements View.OnClickListener {

    public static final int TYPE_BASIC = 1;
    public static final int TYPE_ADVANCED = 2;

    /**
     * Order being filled in, set through setOrderInfo; it must be non-null by createView, since
     * createView, bindViews and every request read its fields.
     */
    private OrderDetail orderInfo;

    private EditText passwordEdit;
    private EditText checkPasswordEdit;
    private EditText phoneEdit;
    private EditText qqEdit;
    private EditText gameIdEdit;
    private EditText roleNameEdit;
    private EditText platformServerEdit;
    private EditText zhenyingEdit;
    private EditText childIdEdit;

    /**
     * Set once in createView from the game name; it drives the platform block's visibility,
     * whether the server is validated, whether the server comes from platformServerEdit or from
     * the order, and whether buyer_game_os is sent.
     */
    private boolean showPlatform;
    /**
     * Set once in createView; when true the zhenying and sub-account rows are shown, validated and
     * sent together.
     */
    private boolean showZhenying;
    /**
     * Extra-field definitions parsed in loadExtraFields; while null, validation and the
     * external_info JSON skip extra fields entirely.
     */
    private BuyPulldownInfo extraInfo;
    /**
     * Receives one inflated row per extra property, appended in property order; collectExtraValues
     * reads the rows back by index and pairs them with extraInfo.getProperty(i).
     */
    private LinearLayout mLLDiscountInfo;
    /**
     * Kept so the asynchronous extra-field callback can inflate rows after createView has
     * returned.
     */
    private LayoutInflater mInflater;
    private int mode;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;

        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fill_information, null);
        }
        registerDataListener();
        initToolbar();
        // Both flags are set before bindViews, which reads them to show or hide the optional
        // sections.
        showPlatform = GameTypes.isCategoryGame(orderInfo.gameName);
        showZhenying = AccountManager.getGameDataManager().getGame(orderInfo.gameName).hasZhenying();
        bindViews(rootView);

        return rootView;
    }

    /**
     * Asks the game data manager to load this game's data. isAlive lets the loader drop the
     * callback once this view is gone, and only a successful load goes on to fetch extra fields. A
     * failed load shows a toast only in debug builds and otherwise leaves the form with no extra
     * rows.
     */
    private void registerDataListener() {
        AccountManager.getGameDataManager().loadGame(orderInfo.gameName, new DataLoader.LoadListener() {
            @Override
            public boolean isAlive() {
                return FillInformationFragment.this.isViewAlive();
            }

            @Override
            public void onLoaded(String key, boolean success) {
                if (success) {
                    loadExtraFields();
                } else {
                    if (GameApp.isDebug()) {
                        ToastUtil.show(getActivity(), "数据错误");
                    }
                }
            }
        });
    }

    /**
     * 获取动态字段
     */
    private void loadExtraFields() {
        // Fetches the extra-field definitions and builds one input row per property. The URL
        // depends on the order category, so categories of the same game can define different
        // fields.
        String url = AccountManager.getGameDataManager().getGame(orderInfo.gameName).getExtraFieldsUrl(orderInfo.category);

        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback(false) {
            @Override
            public void onResult(Object tag, String msg, JSONObject data, boolean success) {
                // Reset first, so a failed or unparsable response leaves extraInfo null and later
                // steps treat the form as having no extra fields.
                extraInfo = null;
                if (success) {
                    extraInfo = BuyPulldownInfo.parse(data);
                    if (extraInfo != null) {
                        ArrayList<BuyPulldownInfo.ExtraProperty> extraProperties = extraInfo.properties;
                        for (int i = 0; i < extraProperties.size(); i++) {
                            final BuyPulldownInfo.ExtraProperty property = extraProperties.get(i);
                            final String propertyName = property.name;
                            ArrayList<String> extraList = property.options;
                            String type = property.type;
                            // Rows are inflated without a parent and appended at the end, so their
                            // order in mLLDiscountInfo matches the property list.
                            View addView = mInflater.inflate(R.layout.addview_buydd_pulldown, null);
                            TextView tvKey = ((TextView) addView.findViewById(R.id.tv_buydd_addviewpd_key));
                            ImageView imgPulldown = (ImageView) addView.findViewById(R.id.img_buydd_addviewpd_pulldown);
                            ImageView imgPencil = (ImageView) addView.findViewById(R.id.img_buydd_addviewpd_pencil);
                            // A property with an options list becomes a suggestion field with a
                            // pulldown icon. One without options becomes a typed field with a
                            // pencil icon.
                            if (extraList != null) {
                                imgPulldown.setVisibility(View.VISIBLE);
                                imgPencil.setVisibility(View.GONE);

                                SuperAutoComplete valueView = (SuperAutoComplete) addView.findViewById(R.id.super_buydd_addviewpd_value);
                                tvKey.setText(propertyName);
                                valueView.clearSuggestions();
                                valueView.setSuggestionLists(extraList, null);
                                // Preselects the suggestion at index 0 of the options list.
                                valueView.setTextFromSuggestion(0);
                                mLLDiscountInfo.addView(addView);
                            } else {
                                // Same view id as the suggestion case, cast here to EditText;
                                // collectExtraValues relies on this shared id to read either kind
                                // of row as a TextView.
                                final EditText valueView = (EditText) addView.findViewById(R.id.super_buydd_addviewpd_value);
                                imgPulldown.setVisibility(View.GONE);
                                imgPencil.setVisibility(View.VISIBLE);
                                // A bound of -1 means no bound; limits are wired only for int
                                // properties, and only when at least one bound is set.
                                if (property.type.equals("int")) {
                                    if (property.minValue != -1 || property.maxValue != -1) {
                                        if (property.minValue != -1) {
                                            // The minimum is enforced by MinValueFocusListener,
                                            // which gets the message naming the property and its
                                            // minimum.
                                            valueView.setOnFocusChangeListener(new MinValueFocusListener(property.minValue,
                                                    property.name + "最小值为" + property.minValue));
                                        }
                                        valueView.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                if (start >= 0 && s.length() > 0) {
                                                    // Only the maximum is clamped while typing; the
                                                    // minimum is applied when the field loses focus.
                                                    // setText re-enters this watcher, but the clamped
                                                    // value is in range so it stops there.
                                                    int nValue = PriceUtil.toInt(s.toString());

                                                    // With maxValue 99, typing a third 9 gives 999, so
                                                    // the text is replaced by 99 and a toast names the
                                                    // maximum.
                                                    if (property.maxValue != -1 && nValue > property.maxValue) {
                                                        valueView.setText("" + property.maxValue);
                                                        ToastUtil.show(getContext(), property.name + "最大值为" + property.maxValue);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });
                                    }
                                }

                                // Types other than string and int keep the input type from the row
                                // layout.
                                if (type.equals("string")) {
                                    valueView.setInputType(InputType.TYPE_CLASS_TEXT);
                                } else if (type.equals("int")) {
                                    valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }

                                tvKey.setText(propertyName);
                                valueView.setHint(extraProperties.get(i).hint);
                                mLLDiscountInfo.addView(addView);
                            }
                        }
                    }
                }
            }

            @Override
            public boolean isAlive() {
                return FillInformationFragment.this.isViewAlive();
            }
        });
    }

    /**
     * Looks up the views, applies showPlatform and showZhenying, fills the order summary and
     * pre-fills the form from HistoryWorkerInfo. It assigns mLLDiscountInfo, which the extra-field
     * rows are added to.
     */
    private void bindViews(View rootView) {
        LinearLayout llPlantime = (LinearLayout) rootView.findViewById(R.id.linear_game_plantime_tv);

        mLLDiscountInfo = (LinearLayout) rootView.findViewById(R.id.discount_info_ll);

        LinearLayout llRegionSever = (LinearLayout) rootView.findViewById(R.id.linear_game_region_sever);

        LinearLayout llPlatformServer = (LinearLayout) rootView.findViewById(R.id.linear_buydd_platform);
        LinearLayout llZhenying = (LinearLayout) rootView.findViewById(R.id.linear_buydd_wow_zhenying);
        ShadowLayout shadePlatform = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_platform);
        ShadowLayout shadeZhenying = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_wow_zhenying);
        ShadowLayout shadeWowChild = (ShadowLayout) rootView.findViewById(R.id.shadow_buydd_wowchildid);
        if (showPlatform) {
            shadePlatform.setVisibility(View.VISIBLE);
        } else {
            shadePlatform.setVisibility(View.GONE);
        }

        // The sub-account row follows the same flag as zhenying, as in validateInputs and
        // submitBuyerInfo.
        if (showZhenying) {
            shadeZhenying.setVisibility(View.VISIBLE);
            shadeWowChild.setVisibility(View.VISIBLE);
        } else {
            shadeZhenying.setVisibility(View.GONE);
            shadeWowChild.setVisibility(View.GONE);
        }

        TextView tvBigTitle = (TextView) rootView.findViewById(R.id.game_bigtitle_tv);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.goods_title);
        TextView tvPrice = (TextView) rootView.findViewById(R.id.goods_price);
        TextView tvPlanTime = (TextView) rootView.findViewById(R.id.game_plantime_tv);
        TextView tvGameStock = (TextView) rootView.findViewById(R.id.game_stock_tv);

        ImageView imgPic = (ImageView) rootView.findViewById(R.id.pic_view);

        tvBigTitle.setText(buildRegionServer(orderInfo));
        tvTitle.setText(orderInfo.title);
        tvPrice.setText(PriceUtil.formatPrice(orderInfo.amount, false));
        tvPlanTime.setText("将在" + orderInfo.ddEndDate + "完成");
        // Image loading is skipped when the URL is empty.
        if (orderInfo.urlImage.length() > 0) {
            ImageLoaderUtils.displayImage2(orderInfo.urlImage, imgPic, true);
        }

        TextView tvRegionSever = (TextView) rootView.findViewById(R.id.game_server_region_tv);
        tvRegionSever.setText(buildRegionServer(orderInfo));
        TextView tvSubmitInfo = (TextView) rootView.findViewById(R.id.btn_buydd_submit_info);
        tvSubmitInfo.setOnClickListener(this);

        roleNameEdit = (EditText) rootView.findViewById(R.id.edit_game_role_name);
        qqEdit = (EditText) rootView.findViewById(R.id.edit_game_qq);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_game_phone);
        gameIdEdit = (EditText) rootView.findViewById(R.id.edit_game_id);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_game_password);
        checkPasswordEdit = (EditText) rootView.findViewById(R.id.edit_game_checkpassword);
        platformServerEdit = (EditText) rootView.findViewById(R.id.game_platform_server_tv);
        zhenyingEdit = (EditText) rootView.findViewById(R.id.edit_game_zhenying_tv);
        childIdEdit = (EditText) rootView.findViewById(R.id.edit_game_childid);

        //init cached info
        String server = HistoryWorkerInfo.getServer();
        String role = HistoryWorkerInfo.getRole();
        String phone = HistoryWorkerInfo.getPhone();
        String qq = HistoryWorkerInfo.getQq();
        String gameAccount = HistoryWorkerInfo.getGameAccount();
        platformServerEdit.setText(server);
        roleNameEdit.setText(role);
        phoneEdit.setText(phone);
        qqEdit.setText(qq);
        gameIdEdit.setText(gameAccount);
    }

    /**
     * Joins platform, region and server from the buyer record in that order, skipping empty parts;
     * e.g. platform "ios", an empty region and server "s1" give "ios-s1".
     */
    String buildRegionServer(OrderDetail info) {
        String text = "";

        String server = info.buyer.server;
        String region = info.buyer.region;
        String platform = info.buyer.gameOs;
        text = this.joinNonEmpty(text, platform);
        text = this.joinNonEmpty(text, region);
        text = this.joinNonEmpty(text, server);

        return text;
    }

    /**
     * 不为空时前面加分隔符链接
     */
    String joinNonEmpty(String text, String appendString) {
        // A null or empty part returns text unchanged, and the hyphen goes in only when text
        // already has content, so the result never has a leading or doubled separator.
        if (appendString == null || appendString.length() == 0) {
            return text;
        }

        if (text.length() > 0) {
            text += "-";
        }

        return text + appendString;
    }


    /**
     * Builds a fresh TitleBar for the hosting activity; the back icon finishes the whole activity
     * rather than popping this fragment. onVisibilityChanged calls it again, so the bar is rebuilt
     * on each visibility change.
     */
    private void initToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("填写代练信息");
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initToolbar();
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setOrderInfo(OrderDetail orderDetail) {
        orderInfo = orderDetail;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buydd_submit_info:
                // The && short-circuits, so extra fields are checked only after the fixed fields
                // pass, and at most one toast appears per tap.
                if (validateInputs() && validateExtraFields()) {
                    String buyRole = roleNameEdit.getText().toString();
                    String phone = phoneEdit.getText().toString();
                    String qq = qqEdit.getText().toString();
                    String gameAccount = gameIdEdit.getText().toString();
                    String gamePasswd = passwordEdit.getText().toString();
                    // Phone, qq, account and password each go through PasswordEncoder, and the
                    // encoded account is also passed to the md5 helper. The raw values are used
                    // only for the local cache below.
                    String crypt_phone = PasswordEncoder.encode(phone);
                    String crypt_qq = PasswordEncoder.encode(qq);
                    String crypt_gameAccount = PasswordEncoder.encode(gameAccount);
                    String gameAccountMd5 = Md5Util.md5(crypt_gameAccount);
                    String crypt_gamePasswd = PasswordEncoder.encode(gamePasswd);
                    String server;
                    // Without a platform block, the server comes from the order's buyer record
                    // instead of user input.
                    if (showPlatform) {
                        server = platformServerEdit.getText().toString();
                    } else {
                        server = orderInfo.buyer.server;
                    }

                    //缓存用户信息
                    HistoryWorkerInfo.setServer(server);
                    HistoryWorkerInfo.setRole(buyRole);
                    HistoryWorkerInfo.setPhone(phone);
                    HistoryWorkerInfo.setQq(qq);
                    HistoryWorkerInfo.setGameAccount(gameAccount);

                    //上传用户信息
                    submitBuyerInfo(server, buyRole, crypt_phone, crypt_qq, crypt_gameAccount,
                            gameAccountMd5, crypt_gamePasswd);
                }
                break;
        }
    }

    /**
     * Builds a flat name/value list, serialises it with JsonUtil.toJson and sends it as the single
     * jsondata parameter. The free-text role and sub-account go through JsonUtil.toUnicode.
     * Optional keys are added only when their flag is set, and buyer_role_level is always sent
     * empty.
     */
    private void submitBuyerInfo(String server, String buyRole, String crypt_phone, String crypt_qq,
                                 String crypt_gameAccount, String gameAccountMd5, String crypt_gamePasswd) {
        String url = String.format("%s/Order/add_buyer_info", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 1);
        NamePairsList params = new NamePairsList();
        params.add("orderno", orderInfo.orderNo);
        params.add("game", orderInfo.gameName);
        params.add("region", orderInfo.buyer.region);
        params.add("server", server);
        params.add("buyer_role", JsonUtil.toUnicode(buyRole));
        if (showZhenying) {
            params.add("zhenying", zhenyingEdit.getText().toString());
            params.add("game_sub_account", JsonUtil.toUnicode(childIdEdit.getText().toString()));
        }

        if (showPlatform) {
            params.add("buyer_game_os", orderInfo.buyer.gameOs);
        }
        params.add("buyer_role_level", "");
        params.add("phone", crypt_phone);
        params.add("qq", crypt_qq);
        params.add("game_account", crypt_gameAccount);
        params.add("buyer_acc_md5", gameAccountMd5);
        params.add("game_password", crypt_gamePasswd);

        String externalInfo = buildExternalInfoJson();
        // buildExternalInfoJson returns an empty string when there are no extra fields, and then
        // the key is left out.
        if (externalInfo.length() > 0) {
            params.add("external_info", externalInfo);
        }
        String jsonData = JsonUtil.toJson(params);
        request.addParam("jsondata", jsonData);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject data, boolean success) {
                // Success moves on to the customer chat. Failure toasts the text
                // MallRequest.getMessage derives from data, msg and the default "wrong".
                if (success) {
                    openCustomerService();
                } else {
                    String message = MallRequest.getMessage(data, msg, "wrong");
                    ToastUtil.show(getActivity(), message);
                }
            }

            @Override
            public boolean isAlive() {
                return FillInformationFragment.this.isViewAlive();
            }
        });
    }

    /**
     * Opens the one-to-one chat for this order's number through FragmentNavigator from this
     * fragment.
     */
    private void openCustomerService() {
        String orderNo = orderInfo.orderNo;
        //跳转到一对一客户聊天界面
        OneToOneCustomerFragment oneToOneCustomerFragment = new OneToOneCustomerFragment();
        oneToOneCustomerFragment.setOrderNo(orderNo);
        FragmentNavigator.gotoFragment(this, oneToOneCustomerFragment, 0, false);
    }

    //验证输入
    private boolean validateInputs() {
        // Checks fields in a fixed order and toasts only the first failure; e.g. a 10-digit phone
        // fails the 11-character check even if qq is also empty. Lengths are only minimums, so a
        // 12-digit phone passes.
        String buyRole = roleNameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String qq = qqEdit.getText().toString();
        String gameAccount = gameIdEdit.getText().toString();
        String gamePasswd = passwordEdit.getText().toString();
        String checkPasswd = checkPasswordEdit.getText().toString();
        String server = platformServerEdit.getText().toString();
        String zhenying = zhenyingEdit.getText().toString();
        String childId = childIdEdit.getText().toString();

        // The server and zhenying fields are required only when their sections are shown.
        if (showPlatform && server.length() == 0) {
            ToastUtil.show(getContext(), "请输入角色服务器！");
        } else if (showZhenying && zhenying.length() == 0) {
            ToastUtil.show(getContext(), "请输入角色阵营！");
        } else if (buyRole.length() == 0) {
            ToastUtil.show(getContext(), "请输入角色昵称！");
        } else if (phone.length() < 11) {
            ToastUtil.show(getContext(), "请正确输入11位手机号！");
        } else if (qq.length() < 5) {
            ToastUtil.show(getContext(), "请输入可联系的QQ号！");
        } else if (gameAccount.length() < 5) {
            ToastUtil.show(getContext(), "请输入有效的游戏账号！");
        } else if (gamePasswd.length() < 6) {
            ToastUtil.show(getContext(), "密码长度不能小于6位！");
        } else if (checkPasswd.equals(gamePasswd) == false) {
            ToastUtil.show(getContext(), "密码重新输入错误！");
        } else if (showZhenying && childId.length() < 5) {
            ToastUtil.show(getContext(), "请输入游戏子账号！");
        } else {
            return true;
        }

        return false;
    }

    // 验证后面的动态内容
    private boolean validateExtraFields() {
        // Returns true when no extra fields were loaded. Row values are matched to properties by
        // index, so row order must mirror extraInfo's property order. Only required properties are
        // checked, and only for emptiness.
        if (extraInfo == null) {
            return true;
        }
        int nPulldownCount = extraInfo.getCount();
        if (nPulldownCount == 0) {
            return true;
        }

        ArrayList<String> item_lst = collectExtraValues();
        // Returns false at the first empty required property, true otherwise.
        boolean isValidate = true;
        for (int i = 0; i < nPulldownCount; i++) {
            BuyPulldownInfo.ExtraProperty property = extraInfo.getProperty(i);
            String currentChoice = property.name;
            if (property.required) {
                String strValue = item_lst.get(i);
                if (strValue.length() == 0) {
                    ToastUtil.show(getContext(), (currentChoice + "信息不能为空"));
                    return false;
                } else {
                    isValidate = true;
                }
            }
        }
        return isValidate;
    }

    /**
     * Reads the displayed text of every row in mLLDiscountInfo, in child order, through the shared
     * value id. Returns null when extraInfo is null, which both callers rule out before calling.
     */
    private ArrayList<String> collectExtraValues() {
        if (extraInfo == null) {
            return null;
        }

        ArrayList<String> item_lst;
        item_lst = new ArrayList<String>();
        int nPulldownCount = mLLDiscountInfo.getChildCount();
        for (int i = 0; i < nPulldownCount; i++) {
            View view = mLLDiscountInfo.getChildAt(i);
            TextView tvValue = (TextView) view.findViewById(R.id.super_buydd_addviewpd_value);
            String strValue = tvValue.getText().toString();
            item_lst.add(strValue);
        }
        return item_lst;
    }

    /**
     * Builds a flat JSON object by hand, mapping each property name to its row value, with both
     * escaped by JsonUtil.toUnicode. E.g. properties A and B with values "1" and "" give
     * {"A":"1","B":""} before escaping. Returns an empty string when there are no extra fields.
     */
    private String buildExternalInfoJson() {
        if (extraInfo == null) {
            return "";
        }

        int nPulldownCount = extraInfo.getCount();
        if (nPulldownCount == 0) {
            return "";
        }

        ArrayList<String> item_lst = collectExtraValues();
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int i = 0; i < nPulldownCount; i++) {
            // Commas go only before the second and later pairs, so there is no trailing comma.
            if (i > 0) {
                sb.append(",");
            }

            BuyPulldownInfo.ExtraProperty property = extraInfo.getProperty(i);
            String currentChoice = property.name;
            String strValue = item_lst.get(i);

            String strChoice = JsonUtil.toUnicode(currentChoice);
            String strValueUnicode = JsonUtil.toUnicode(strValue);
            sb.append("\"").append(strChoice).append("\"").append(":").
                    append("\"").append(strValueUnicode).append("\"");
        }

        sb.append("}");
        return sb.toString();
    }

    public void setMode(int mode){
        this.mode = mode;
    }
}
