/*
 * Shows a dialog with the game account, password and lock text for one order, fetched from the
 * Shouchonghao view_account_info endpoint when the view is created. Both setFragment and
 * setOrderNo must be called before the dialog builds its view. createView sends orderNo as the
 * request parameter, and the callback uses the fragment for its liveness check and toast context.
 * A successful response becomes one AccountInfo in mDatasAccountInfo. Its first entry fills the
 * text views and supplies the link that the download image opens.
 */
package com.telralor.game.ui.order.buyer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.BaseDialog;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/*
    购买游戏账号界面

 */
public class ShouchongInfoPopWnd extends BaseDialog  implements View.OnClickListener {

    private FragmentRoot fragment;

    private String orderNo;

    private TextView tv_gameAccount;
    private TextView tv_gamePassword;
    private TextView tv_lockExpire;

    /**
     * Holds the fetched accounts. Only element 0 is ever displayed or opened, and the list stays
     * empty when the request fails.
     */
    private ArrayList<AccountInfo> mDatasAccountInfo = new ArrayList<AccountInfo>();

    public ShouchongInfoPopWnd(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {

        // The request starts before the layout is inflated and before the text view fields are
        // assigned.
        loadAccounts(orderNo);

        View root = inflater.inflate(R.layout.fragment_shouchong_info_pop_wnd, null);

        tv_gameAccount = (TextView) root.findViewById(R.id.tv_pop_sc_account);
        tv_gamePassword = (TextView) root.findViewById(R.id.tv_pop_sc_password);
        tv_lockExpire = (TextView) root.findViewById(R.id.tv_pop_sc_content);

        ImageView imgDownload = (ImageView) root.findViewById(R.id.img_pop_sc_download);
        imgDownload.setOnClickListener(this);

        ImageView close = (ImageView) root.findViewById(R.id.iv_deleteLocation);
        close.setOnClickListener(this);

        return root;
    }

    private void loadAccounts(String orderNo) {
        // Clearing first keeps an earlier result from being shown again if the view is rebuilt.
        mDatasAccountInfo.clear();

        String url = String.format("%s/Shouchonghao/view_account_info", MallRequest.apiUrl);

        MallRequest r = new MallRequest(url, 1);
        r.addParam("orderno", orderNo);
        r.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                // Result delivery depends on the host fragment's view being alive, so a fragment
                // that was never set throws here.
                return fragment.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject resultObject, boolean success) {

                if (success) {
                    AccountInfo t = new AccountInfo();
                    // Account and password are passed through PasswordEncoder.decode before
                    // storage; lock text and url are kept as received.
                    t.gameAccount = PasswordEncoder.decode(JsonUtil.getString(resultObject, "game_account"));
                    t.gamePassword = PasswordEncoder.decode(JsonUtil.getString(resultObject, "game_password"));
                    t.lockText = JsonUtil.getString(resultObject, "lock_text");
                    t.url = JsonUtil.getString(resultObject, "url");
                    mDatasAccountInfo.add(t);

                }
                else {
                    // Uses the default text when the response carries no message.
                    String msg = MallRequest.getMessage(resultObject, url, "未知错误");
                    ToastUtil.show(fragment.getContext(), msg);
                }

                // This check runs after both branches. After a failure the list is empty, because
                // it was cleared when the request started, so the views keep their layout text.
                if (mDatasAccountInfo.size() > 0) {
                    ShouchongInfoPopWnd.AccountInfo t = mDatasAccountInfo.get(0);
                    tv_gameAccount.setText(t.gameAccount);
                    tv_gamePassword.setText(t.gamePassword);
                    tv_lockExpire.setText(t.lockText);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pop_sc_download:
                // Tapping download before a successful response does nothing, since the list is
                // still empty.
                if (mDatasAccountInfo.size() > 0) {
                    CommonUtils.openUrl(fragment.getActivity(), fragment, mDatasAccountInfo.get(0).url);
                }
                break;

            case R.id.iv_deleteLocation:
                dismiss();
                break;
        }
    }

    public void setFragment(FragmentRoot fragment) {
        this.fragment = fragment;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Plain holder for one response. It is non-static, so each instance keeps a reference to the
     * enclosing dialog.
     */
    public class AccountInfo
    {
        public String gameAccount;
        public String gamePassword;
        public String lockText;
        public String url;
    }
}
