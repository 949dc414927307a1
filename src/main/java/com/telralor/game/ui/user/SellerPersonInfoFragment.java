/*
 * Shows the seller's profile, filled first from the user info held by AccountManager. It then
 * requests the view_user_info endpoint, and only a failed response has an effect: an error toast.
 * The title bar's logout button opens a confirmation popup. Confirming calls the logout endpoint,
 * and only on success does it log out locally, set RESULT_FIRST_USER and finish the activity.
 * Tapping the head image opens PictureSelectFragment for one picture, and onActivityResult shows
 * the returned path in the same image view.
 */
package com.telralor.game.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.ui.component.ConfirmPopup;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 卖家个人信息
 */

public class SellerPersonInfoFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches before reading the picked picture path.
     */
    public static final int REQUEST_CODE_PICK_HEAD = 4097;

    private View rootView;

    /**
     * Kept as a field so onActivityResult can show the newly picked picture.
     */
    private ImageView headImage;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the screen only on the first call; later calls return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.seller_personal_info, container, false);
            setupTitleBar();
            // Locally held data is bound first, so the fields are filled before the request
            // answers.
            bindUserInfo();
            loadUserInfo();
        }
        return rootView;
    }


    private void loadUserInfo() {
        String url = String.format("%s/user/view_user_info", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return SellerPersonInfoFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean isJsonOK) {
                // A successful response is not applied to the screen; only failures produce
                // visible output, a message from the JSON or the fallback text.
                if (!isJsonOK) {
                    String message = MallRequest.getMessage(json, url, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    private void bindUserInfo() {
        UserInfo user = AccountManager.getInstance().getUserInfo();

        headImage = (ImageView)rootView.findViewById(R.id.iv_bussinessHead);
        headImage.setOnClickListener(this);
        TextView nickName = (TextView)rootView.findViewById(R.id.tv_bussinessName);
        TextView user_name = (TextView)rootView.findViewById(R.id.tv_bussinessAccount);
        TextView user_number = (TextView)rootView.findViewById(R.id.tv_bussinessPhoneNumber);
        TextView user_rate = (TextView)rootView.findViewById(R.id.tv_RatingScore);

        nickName.setText(user.getShopName());
        // Both the account and phone fields show getUserId.
        user_name.setText(user.getUserId());
        user_number.setText(user.getUserId());
        // The score is followed by a suffix string before display.
        user_rate.setText(user.sellerScore + "分");

        // Shows the user's head image, or the default one that getHeadOrDefault supplies.
        ImageLoaderUtils.displayImageOrResource(user.getHeadOrDefault(), headImage);

    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("个人中心");

        tb.showBackButton();
        tb.showRightText("退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
    }

    private void confirmLogout() {
        ConfirmPopup confirmPopup = new ConfirmPopup(getActivity(), "确定退出登录？", new ConfirmPopup.ConfirmListener() {
            @Override
            public void onConfirm() {
                String url = MallRequest.apiUrl + "/user/logout";
                MallRequest request = new MallRequest(url, 1);
                request.execute(null, new MallRequest.ResultCallback() {
                    @Override
                    public void onResult(Object tag, String url, JSONObject json, boolean isJsonOK) {
                        if (isJsonOK) {
                            // Runs only on a successful logout response; on failure the user stays
                            // logged in and the screen stays open.
                            AccountManager.getLoginManager().forceLogout();
                            // RESULT_FIRST_USER lets the caller tell a logout apart from RESULT_OK
                            // and RESULT_CANCELED.
                            getActivity().setResult(Activity.RESULT_FIRST_USER);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public boolean isAlive() {
                        return SellerPersonInfoFragment.this.isViewAlive();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        confirmPopup.show(rootView);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar on every visibility change, whether shown or hidden.
        setupTitleBar();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bussinessHead:
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Limits the picture selection to a single image.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, SellerPersonInfoFragment.REQUEST_CODE_PICK_HEAD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this screen's request code with RESULT_OK; a null path leaves the current
        // head image unchanged.
        if (requestCode == REQUEST_CODE_PICK_HEAD && resultCode == getActivity().RESULT_OK) {
            String path = data.getStringExtra("SelectPicKey");
            if (path != null) {
                ImageLoaderUtils.displayImageOrResource(path, headImage);
            }
        }
    }


}
