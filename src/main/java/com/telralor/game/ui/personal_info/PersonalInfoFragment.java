/*
 * Profile screen for the signed-in user, showing nickname, avatar, masked user id, QQ, WeChat,
 * email, ID card and real name. It also has entry points to edit each of these and to change or
 * recover the withdrawal password. createView fetches profile and withdrawal identity data from
 * the server, looks up the views, and wires the rows to onClick, which opens edit pages for a
 * result keyed by the REQUEST_ constants. onActivityResult writes the returned values into the
 * views, decoding the encoded ones, and uploads a newly picked avatar; any successful edit also
 * refreshes the account query. The title bar's right text opens a logout confirmation that ends
 * the session and finishes the activity with RESULT_FIRST_USER.
 */
package com.telralor.game.ui.personal_info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.login.model.LoginControlInfo;
import com.telralor.game.login.model.LoginManager;
import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.user.AccountQuery;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.ui.component.ConfirmPopup;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.ModifyLoginPasswordFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends FragmentRoot implements View.OnClickListener {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.personal_info, null);
        setupTitleBar();
        // Both requests write into views and fields that initViews assigns in the next call.
        loadUserInfo();
        initViews();
        loadWithdrawInfo();
        // This runs after initViews and replaces the click listener that initViews put on the same
        // login-password row; both listeners open ModifyLoginPasswordFragment.
        bindLoginPasswordEntry();

        return rootView;
    }

    /**
     * Fetches the user's withdrawal identity data (idcard and real_name), then uses it to lock or
     * unlock the ID card row and to fill the masked ID card and real name texts.
     */
    private void loadWithdrawInfo() {
        String urlString = String.format("%s/user/get_withdraw_userinfo", MallRequest.apiUrl);
        MallRequest request = new MallRequest(urlString, 1);
        request.execute(new MallRequest.ResultCallback() {
                     @Override
                     public boolean isAlive() {
                return isViewAlive();
            }

            @Override
             public void onResult(Object tag, String fullUrl, JSONObject result, boolean success) {
                if (success) {
                    String IDNumber = JsonUtil.getString(result, "idcard");
                    String realName = JsonUtil.getString(result, "real_name");
                    String decodedIdNumber = PasswordEncoder.decode(IDNumber);

                    // The lock test uses the raw idcard value from the server, not the decoded
                    // one. Only when both it and the real name are non-empty is the arrow hidden
                    // and the row disabled, so the ID card editor cannot be opened again.
                    if (IDNumber.length()>0 && realName.length()>0){
                        realInfoArrow.setVisibility(View.INVISIBLE);
                        idCardLayout.setEnabled(false);
                    }
                    else {
                        realInfoArrow.setVisibility(View.VISIBLE);
                        idCardLayout.setEnabled(true);
                    }
                    // Any non-empty decoded number is shown as the same six asterisks, whatever
                    // its length.
                    if (decodedIdNumber.length()>0){
                        String lasFourIdcard = decodedIdNumber.substring(decodedIdNumber.length()-4, decodedIdNumber.length());
                        idCardText.setText("******");
                    }
                    else
                        idCardText.setText("");
                    // For example, a real name of "张三" is shown as "*三".
                    realNameText.setText(maskRealName(realName));

                } else {
                    String info = MallRequest.getMessage(result, fullUrl, "未知错误");
                    ToastUtil.show(getContext(), info);
                }
            }
        });
    }

    /**
     * Replaces every character except the last with an asterisk and keeps the length, so "abc"
     * becomes "**c"; an empty string returns empty.
     */
    public String maskRealName(String src){
        String maskString = "";
        int maskLenght = src.length()-1;
        if (src.length()>0){
            for (int i=0; i<maskLenght; i++){
                maskString += "*";
            }
            maskString += src.substring(src.length()-1, src.length());
        }
        return maskString;
    }
    /**
     * Keeps the first three and last four characters and puts one asterisk for each character
     * between them. For the 11-character "13812345678", maskLenght is 10, the loop adds 4
     * asterisks, and the result is "138****5678", again 11 characters.
     */
    public String maskIdCard(String src){
        String maskString = "";
        int maskLenght = src.length()-1;
        if (src.length()>0){
            for (int i=0; i<maskLenght-6; i++){
                maskString += "*";
            }
            maskString = src.substring(0, 3) + maskString;
            maskString += src.substring(src.length()-4, src.length());
        }
        return maskString;
    }

    /**
     * Fetches nickname, QQ, WeChat and email; the last three arrive encoded and are decoded before
     * display. The decoded values are also kept in fields so onClick can pass them to the edit
     * pages.
     */
    private void loadUserInfo() {
        String urlString = String.format("%s/user/view_user_info", MallRequest.apiUrl);
        MallRequest request = new MallRequest(urlString, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String fullUrl, JSONObject result, boolean success) {
                if (success) {
                    nickname = JsonUtil.getString(result, "nickname");
                    qq = JsonUtil.getString(result, "qq");
                    wxin = JsonUtil.getString(result, "weixin");
                    email = JsonUtil.getString(result, "mail");
                    qq = PasswordEncoder.decode(qq);
                    wxin = PasswordEncoder.decode(wxin);
                    email = PasswordEncoder.decode(email);

                    qqText.setText(qq);
                    wxinText.setText(wxin);
                    emailText.setText(email);

                    nicknameText.setText(nickname);

                } else {
                    String info = MallRequest.getMessage(result, fullUrl, "未知错误");
                    ToastUtil.show(getContext(), info);
                }
            }
        });
    }

    private void setupTitleBar()
    {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("修改个人信息");
        titleBar.showBackButton();
        // The right text is the logout entry and goes through showLogoutDialog rather than logging
        // out directly.
        titleBar.showRightText("退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Each visibility change rebuilds the title bar and refetches the profile, so values changed
     * on other pages are shown again.
     */
    @Override
    public void onVisibilityChanged(int visibility)
    {
        setupTitleBar();
        loadUserInfo();
    }

    private void bindLoginPasswordEntry()
    {
        View view = rootView.findViewById(R.id.modify_login_password_ll);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String className = ModifyLoginPasswordFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), className);
            }
        });
    }

    View rootView;
    private void initViews() {
        final UserInfo userinfo = AccountManager.getInstance().getUserInfo();

        nicknameText = (TextView) rootView.findViewById(R.id.user_nickname);

        TextView phoneTextView = (TextView) rootView.findViewById(R.id.personal_phone);
        // The user id is passed through maskIdCard, so only its first three and last four
        // characters stay visible.
        phoneTextView.setText(maskIdCard(userinfo.getUserId()));

        //修改登录密码.
        View modifyLoginPasswordLayout = (LinearLayout) rootView.findViewById(R.id.modify_login_password_ll);
        modifyLoginPasswordLayout.setOnClickListener(this);

        headerImage = (ImageView) rootView.findViewById(R.id.user_header);
        // A default image is used when the user has no head image.
        final String headImageUrl = userinfo.getHeadOrDefault();
        ImageLoaderUtils.displayImageOrResource(headImageUrl, headerImage);

        qqText = (TextView) rootView.findViewById(R.id.tv_buyerQQ);
        wxinText = (TextView) rootView.findViewById(R.id.tv_buyerWXin);
        emailText = (TextView) rootView.findViewById(R.id.tv_buyerEmail);
        idCardText = (TextView) rootView.findViewById(R.id.tv_IDcard);
        realNameText = (TextView) rootView.findViewById(R.id.tv_realname);
        realInfoArrow = (ImageView) rootView.findViewById(R.id.img_realinfo_next);

        LinearLayout llNickName = (LinearLayout) rootView.findViewById(R.id.ll_nickName);
        idCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_IDCard);
        LinearLayout avatarLayout = (LinearLayout) rootView.findViewById(R.id.ll_avatar);
        LinearLayout phoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_phoneNumber);
        LinearLayout qqLayout = (LinearLayout) rootView.findViewById(R.id.ll_QQNumber);
        LinearLayout wxinLayout = (LinearLayout) rootView.findViewById(R.id.ll_WXin);
        LinearLayout EmailLayout = (LinearLayout) rootView.findViewById(R.id.ll_Email);

        llNickName.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wxinLayout.setOnClickListener(this);
        EmailLayout.setOnClickListener(this);

        LinearLayout modificationPayPswLL = (LinearLayout) rootView.findViewById(R.id.ll_modificationWithDrawPsw);
        LinearLayout findPayPswLL = (LinearLayout) rootView.findViewById(R.id.ll_findWithDrawPsw);

        modificationPayPswLL.setOnClickListener(this);
        findPayPswLL.setOnClickListener(this);

        final SwitchView autoLoginBtn = (SwitchView) rootView.findViewById(R.id.auto_login_switch_btn);
        // The switch starts at the stored auto-login choice.
        boolean autoLogin = getContext().getSharedPreferences(LoginManager.LOGIN_CTRL_PREFS, Context.MODE_PRIVATE)
                .getBoolean(LoginControlInfo.KEY_AUTO_LOGIN, false);
        autoLoginBtn.setState(autoLogin);
        // Each toggle saves the choice through AccountManager; the listener also sets the switch's
        // visible state itself.
        autoLoginBtn.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOff(View view) {
                autoLoginBtn.setState(false);
                AccountManager.getInstance().setAutoLogin(false);
            }

            @Override
            public void toggleToOn(View view) {
                autoLoginBtn.setState(true);
                AccountManager.getInstance().setAutoLogin(true);
            }
        });
    }

    private ImageView headerImage;
    private TextView idCardText;
    private TextView qqText;
    private TextView  wxinText;
    private TextView emailText;
    private TextView nicknameText;
    private TextView realNameText;
    private ImageView realInfoArrow;

    private LinearLayout idCardLayout;

    private String nickname;
    private String  qq;
    private String wxin;
    private String email;

    /**
     * Asks for confirmation before logging out. On confirm it posts a logout request, and only if
     * that succeeds does it force the local logout, set RESULT_FIRST_USER so the opener can react,
     * and finish. If the request fails nothing further happens, and cancel does nothing.
     */
    void showLogoutDialog() {
        ConfirmPopup dialog = new ConfirmPopup(getActivity(), "确定退出登录？", new ConfirmPopup.ConfirmListener() {
            @Override
            public void onConfirm() {

                String urlStr = MallRequest.apiUrl + "/user/logout";
                MallRequest request = new MallRequest(urlStr, 1);
                request.execute(null, new MallRequest.ResultCallback() {
                    @Override
                    public boolean isAlive() {
                        return isViewAlive();
                    }

                    @Override
                    public void onResult(Object tag, String fullUrl, JSONObject result, boolean success) {
                        if (success) {
                            // 退出.
                            AccountManager.getLoginManager().forceLogout();
                            getActivity().setResult(Activity.RESULT_FIRST_USER);
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(rootView);

    }

    @Override
    public void onClick(View v) {
        // Edit pages for nickname, ID card, avatar, QQ, WeChat and email are started for a result
        // with their REQUEST_ code, so onActivityResult can update the view. The login-password
        // page is started without a result, and the two withdrawal password pages are pushed with
        // FragmentNavigator.
        switch (v.getId()){
            case R.id.ll_nickName:
                Intent intent_nickname = CommonFragmentActivity.createIntent(this.getActivity(), ModificationNickNameFragment.class.getName());
                // The current nickname goes out under SendNickNameKey, and the edited one comes
                // back under SelectNickNameKey.
                intent_nickname.putExtra("SendNickNameKey", nickname);
                startActivityForResult(intent_nickname, REQUEST_NICKNAME);
                break;
            case R.id.ll_IDCard:
                Intent intent_id_card = CommonFragmentActivity.createIntent(this.getActivity(), ModificationIDCardFragment.class.getName());
                startActivityForResult(intent_id_card, REQUEST_IDCARD);
                break;
            case R.id.ll_avatar:
                Intent intent_pic = CommonFragmentActivity.createIntent(this.getActivity(), PictureSelectFragment.class.getName());
                // Limits the picker to a single picture.
                intent_pic.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent_pic, REQUEST_AVATAR);
                break;
            case R.id.ll_QQNumber:
                Intent intent_qq = CommonFragmentActivity.createIntent(this.getActivity(), ModificationQQFragment.class.getName());
                // QQ, WeChat and email are passed in their decoded form.
                intent_qq.putExtra(ModificationQQFragment.qqExtraKey, qq);
                startActivityForResult(intent_qq, REQUEST_QQ);
                break;
            case R.id.ll_WXin:
                Intent intent_wx = CommonFragmentActivity.createIntent(this.getActivity(), ModificationWXinFragment.class.getName());
                intent_wx.putExtra(ModificationWXinFragment.extraWxinKey, wxin);
                startActivityForResult(intent_wx, REQUEST_WXIN);
                break;
            case R.id.ll_Email:
                Intent intent_email = CommonFragmentActivity.createIntent(this.getActivity(), ModificationEmailFragment.class.getName());
                intent_email.putExtra(ModificationEmailFragment.emailExtraKey, email);
                startActivityForResult(intent_email, REQUEST_EMAIL);
                break;
            case R.id.modify_login_password_ll:
                //跳转修改登录密码页.
                String className = ModifyLoginPasswordFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), className);
                break;
            case R.id.ll_modificationWithDrawPsw:
                FragmentNavigator.gotoFragment(PersonalInfoFragment.this, new ModificationWithDrawPswFragment(), 0, false);
                break;
            case R.id.ll_findWithDrawPsw:
                FragmentNavigator.gotoFragment(PersonalInfoFragment.this, new FindWithDrawPswFragment(), 0, false);
                break;
            default:
                break;
        }
    }

    /**
     * Request codes for the edit pages; all six differ, with the avatar code at 0x1001 (4097) and
     * the others running from 11 to 15.
     */
    public final static int REQUEST_AVATAR = 0x1001;
    public final static int REQUEST_NICKNAME = 11;
    public final static int REQUEST_IDCARD = 12;
    public final static int REQUEST_WXIN = 13;
    public final static int REQUEST_EMAIL = 14;
    public final static int REQUEST_QQ = 15;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AVATAR && resultCode== Activity.RESULT_OK){
            String pic_url = data.getStringExtra("SelectPicKey");
            // A picked picture is shown at once from its local path and then uploaded.
            if (pic_url!=null) {
                ImageLoaderUtils.displayImageOrResource(pic_url, headerImage);
                uploadHead(pic_url);
            }
        }
        if (requestCode == REQUEST_NICKNAME && resultCode== Activity.RESULT_OK){
            String nickname_result = data.getStringExtra("SelectNickNameKey");
            nicknameText.setText(nickname_result);
            // The new nickname is also written into the cached UserInfo through setShopName.
            AccountManager.getInstance().getUserInfo().setShopName(nickname_result);
        }
        if (requestCode == REQUEST_IDCARD && resultCode== Activity.RESULT_OK){
            String idCard = data.getStringExtra("SelectIDCardKey");
            String realName = data.getStringExtra("SelectRealNameKey");
            // The ID card number is never shown here, only asterisks, while the returned real name
            // is shown unmasked.
            idCardText.setText("******");
            realNameText.setText(realName);
        }
        if (requestCode == REQUEST_WXIN && resultCode== Activity.RESULT_OK){
            String newWxin = data.getStringExtra(ModificationWXinFragment.extraWxinKey);
            newWxin = PasswordEncoder.decode(newWxin);
            wxinText.setText(newWxin);
        }
        if (requestCode == REQUEST_EMAIL && resultCode== Activity.RESULT_OK){
            String newEmail = data.getStringExtra(ModificationEmailFragment.emailExtraKey);
            newEmail = PasswordEncoder.decode(newEmail);
            emailText.setText(newEmail);
        }
        if (requestCode == REQUEST_QQ && resultCode== Activity.RESULT_OK){
            String newQQ = data.getStringExtra(ModificationQQFragment.qqExtraKey);
            newQQ = PasswordEncoder.decode(newQQ);
            qqText.setText(newQQ);
        }

        // Any successful result, from any request code, triggers the refresh.
        if (resultCode == Activity.RESULT_OK) {
            AccountQuery.refresh(3);
        }
    }

    /**
     * The picker result may hold several paths joined by ';', and only the first is uploaded, so
     * "a.jpg;b.jpg" uploads a.jpg. An empty first path shows a toast and nothing is uploaded.
     */
    private void uploadHead(final String imagefistUrl){
        String [] imagelist = imagefistUrl.split(";");
        String selectPicUrl = imagelist[0];
        if (selectPicUrl.isEmpty()){
            ToastUtil.show(getContext(), "请选择图片");
        }
        else {
            UploadRequest request = new UploadRequest();

            String urlString = String.format("%s/user/upload_user_head", MallRequest.apiUrl);
            request.setUrl(urlString);

            // The file is sent as the multipart part named userfile_logo.
            request.addFile(selectPicUrl, "userfile_logo");
            request.upload(new UploadRequest.UploadCallback() {
                @Override
                public boolean isViewAlive() {
                    return PersonalInfoFragment.this.isViewAlive();
                }

                @Override
                public void onResult(Object tag, boolean success, String result) {
                    if (success) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String avatarUrl = JsonUtil.getString(json, "head_url");
                            // Only a non-empty head_url refreshes the account and updates the
                            // cached head URL.
                            if (avatarUrl.length() > 0) {
                                AccountQuery.refresh(3);
                                UserInfo userinfo = AccountManager.getInstance().getUserInfo();
                                userinfo.setHead(avatarUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This toast follows the try block, so it also appears when the response
                        // cannot be parsed as JSON.
                        ToastUtil.show(getContext(), "上传成功");

                    } else {
                        // No JSON object is available here, so the raw response text is passed in
                        // the URL position to build the message.
                        String message = MallRequest.getMessage(null, result, "上传错误");
                        ToastUtil.show(getContext(), message);
                    }
                }
            });
        }
    }
}
