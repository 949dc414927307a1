/*
 * Lets the user file an exception on a game-levelling order: pick a type from a full-screen popup,
 * attach up to five pictures, then confirm to upload a price or time adjustment. createView builds
 * the title bar, binds the views and requests the order's exception list. Every click, including
 * those on the popup rows, goes to the single onClick switch. mCurrentSelect carries the chosen
 * type from the popup to the confirm button, and mUserFile carries the picture paths from
 * onActivityResult to the upload requests. mOrderno is static, so one value is shared by every
 * instance of this fragment and is sent as orderno in all three requests.
 */
package com.telralor.game.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class GameLeveingAbnormalFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Root view inflated in createView; findViews looks every child up from it, so it must be set
     * before initViews runs.
     */
    private View mMainView;

    private LinearLayout abnormalTimeLayout, abnormalPriceLayout, showAllPhotoLayout, mLlChoose;

    private ImageView mIvPhoto1, mIvPhoto2, mIvPhoto3, mIvPhoto4, mIvPhoto5;

    /**
     * Kept from createView so showChooseMenu can inflate the popup layout later.
     */
    private LayoutInflater mInflater;

    /**
     * Replaced on each showChooseMenu call; the popup-row cases in onClick dismiss whichever
     * instance was shown last.
     */
    private PopupWindow mPopWindow;

    private TextView mTvChoose;
    /**
     * Raw semicolon-separated path list from the picture picker, sent unchanged as userfile; null
     * until a selection returns with RESULT_OK.
     */
    private String mUserFile;
    private static String mOrderno;
    /**
     * Starts as TYPE_PRICE, so pressing confirm before ever opening the popup submits a price
     * adjustment.
     */
    private int mCurrentSelect = TYPE_PRICE;
    /**
     * Values for mCurrentSelect; in onClick only TYPE_PRICE and TYPE_TIME are assigned and
     * dispatched on.
     */
    public static final int TYPE_PRICE = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_PASSWORD = 2;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated without attaching to the container, since the returned view is handed back to
        // the caller; the three calls below all rely on mMainView being set first.
        mMainView = inflater.inflate(R.layout.fragment_game_leveing_abnormal, container, false);
        initTitleBar();

        initViews();

        loadData();
        return mMainView;
    }

    /**
     * Requests the order's exception list by mOrderno. Only the failure branch acts: it toasts a
     * message built by MallRequest.getMessage from the JSON, desc and a fallback text, while a
     * successful result leaves the screen unchanged.
     */
    private void loadData() {
        String url = String.format("%s/order_exception/list_order_exception", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", mOrderno);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Ties the callback to the fragment's view lifetime through
                // FragmentRoot.isViewAlive.
                return GameLeveingAbnormalFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, String desc, JSONObject jsonResult, boolean success) {
                if (!success) {
                    desc = MallRequest.getMessage(jsonResult, desc, "未知错误");
                    ToastUtil.show(getContext(), desc);
                    return;
                }
            }
        });
    }

    private void initViews() {

        findViews();
    }

    /**
     * Builds the type menu fresh on each call and routes its three rows to this fragment's
     * onClick, which updates the label, sets the visible section and dismisses the popup.
     */
    private void showChooseMenu() {
        View view = mInflater.inflate(R.layout.pop_abnormaltype_choose_left, null);
        RelativeLayout rlPrice = (RelativeLayout) view.findViewById(R.id.mRlPrice);
        RelativeLayout rlTime = (RelativeLayout) view.findViewById(R.id.mRlTime);
        RelativeLayout rlPSW = (RelativeLayout) view.findViewById(R.id.mRlPSW);
        rlPrice.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlPSW.setOnClickListener(this);

        // The popup takes the full display width and height in pixels, so its dimmed backdrop
        // spreads over the screen below the anchor.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;


        // The fourth argument makes the popup focusable, so it takes key input such as back while
        // it is open.
        mPopWindow = new PopupWindow(view, width, height, true);
        // ARGB 0xb0000000 is black at alpha 0xb0 (176 of 255, about 69%), drawn behind the rows as
        // a dim.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopWindow.setBackgroundDrawable(dw);

        // Anchored directly below the type selector row with no offset.
        mPopWindow.showAsDropDown(mLlChoose, 0, 0);
    }

    /**
     * Binds every view field and routes the clickable ones to onClick; mLlChoose must be bound
     * here before showChooseMenu can anchor to it.
     */
    private void findViews() {
        abnormalTimeLayout = (LinearLayout) mMainView.findViewById(R.id.ll_abnormaltime_orders);
        abnormalPriceLayout = (LinearLayout) mMainView.findViewById(R.id.ll_abnormalprice_orders);
        showAllPhotoLayout = (LinearLayout) mMainView.findViewById(R.id.ll_showAllPhoto);
        mIvPhoto1 = (ImageView) mMainView.findViewById(R.id.iv_show1);
        mIvPhoto2 = (ImageView) mMainView.findViewById(R.id.iv_show2);
        mIvPhoto3 = (ImageView) mMainView.findViewById(R.id.iv_show3);
        mIvPhoto4 = (ImageView) mMainView.findViewById(R.id.iv_show4);
        mIvPhoto5 = (ImageView) mMainView.findViewById(R.id.iv_show5);
        mTvChoose = (TextView) mMainView.findViewById(R.id.tv_choose);
        mLlChoose = (LinearLayout) mMainView.findViewById(R.id.ll_choose);
        // The confirm and refuse buttons are needed only for click wiring, so they stay local.
        Button mBtAgree = (Button) mMainView.findViewById(R.id.bt_agree);
        Button mBtRefuse = (Button) mMainView.findViewById(R.id.bt_refuse);

        mBtAgree.setOnClickListener(this);
        mBtRefuse.setOnClickListener(this);
        mLlChoose.setOnClickListener(this);
        abnormalTimeLayout.setOnClickListener(this);
        abnormalPriceLayout.setOnClickListener(this);
        showAllPhotoLayout.setOnClickListener(this);
    }

    /**
     * Creates a new TitleBar on the host activity each time; no reference to it is kept.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单异常");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Reapplies the title bar on every visibility change, whatever the visibility value.
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose://选择异常类型
                showChooseMenu();
                break;
            case R.id.ll_showAllPhoto://选择图片

                // Opens the picker in a generic fragment host with a limit of five, matching the
                // five preview slots; the request code lets onActivityResult pick out this result.
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                intent.putExtra("SelectPicLimitKey", 5);
                startActivityForResult(intent, REQUEST_SELECT_PIC);


                break;
            case R.id.bt_agree://确认
                // Dispatches on the type last chosen in the popup; any value other than TYPE_PRICE
                // or TYPE_TIME sends nothing.
                switch (mCurrentSelect) {
                    case TYPE_PRICE:
                        submitPriceAdjust();
                        break;
                    case TYPE_TIME:
                        submitTimeAdjust();
                        break;
                }

                break;
            case R.id.mRlPrice:
                mTvChoose.setText("补差价");
                abnormalPriceLayout.setVisibility(View.VISIBLE);

                // mPopWindow is non-null here, because these rows exist only inside the popup
                // built by showChooseMenu.
                mPopWindow.dismiss();

                mCurrentSelect = TYPE_PRICE;
                break;
            case R.id.mRlTime:
                mTvChoose.setText("补时间");
                // Choosing time shows the time section and hides the price section.
                abnormalTimeLayout.setVisibility(View.VISIBLE);
                abnormalPriceLayout.setVisibility(View.GONE);

                mPopWindow.dismiss();

                mCurrentSelect = TYPE_TIME;
                break;
            case R.id.mRlPSW:
                // Only the label changes; mCurrentSelect keeps its previous value.
                mTvChoose.setText("买家账号密码错误");
                mPopWindow.dismiss();
                break;
        }

    }

    /**
     * Uploads a time addition for mOrderno, with fixed reason and add_time values and the chosen
     * picture paths. The upload callback carries no JSON, so the error text is built from desc
     * with null passed in the JSON's place.
     */
    private void submitTimeAdjust() {
        UploadRequest request = new UploadRequest();
        request.setUrl(MallRequest.apiUrl + "/order_exception/add_dd_time");
        request.addParam("orderno", mOrderno);
        request.addParam("reason", "testtesttest2");
        request.addParam("add_time", "2");
        request.addParam("userfile", mUserFile);
        request.upload(new UploadRequest.UploadCallback() {
            @Override
            public boolean isViewAlive() {
                return GameLeveingAbnormalFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, boolean success, String desc) {
                if (success) {
                    ToastUtil.show(getContext(), "4545");
                } else {
                    desc = MallRequest.getMessage(null, desc, "未知错误!");
                    ToastUtil.show(getContext(), desc);
                }
            }
        });
    }

    /**
     * Same shape as submitTimeAdjust, but posts chajia to add_chajia; on success it toasts the
     * same text as the price row's label.
     */
    private void submitPriceAdjust() {
        UploadRequest request = new UploadRequest();
        request.setUrl(MallRequest.apiUrl + "/order_exception/add_chajia");
        request.addParam("orderno", mOrderno);
        request.addParam("reason", "testtesttest");
        request.addParam("chajia", "20");
        request.addParam("userfile", mUserFile);
        request.upload(new UploadRequest.UploadCallback() {
            @Override
            public boolean isViewAlive() {
                return GameLeveingAbnormalFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object object, boolean success, String desc) {
                if (success) {
                    ToastUtil.show(getContext(), "补差价");
                } else {
                    desc = MallRequest.getMessage(null, desc, "未知错误!");
                    ToastUtil.show(getContext(), desc);
                }
            }
        });
    }


    /**
     * Request code for the picture picker; onActivityResult ignores any result that doesn't carry
     * it.
     */
    public final static int REQUEST_SELECT_PIC = 4097;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results for other requests are ignored, leaving mUserFile and the
        // previews as they were.
        if (requestCode == REQUEST_SELECT_PIC && resultCode == Activity.RESULT_OK) {
            String szPathList = data.getStringExtra("SelectPicKey");
            // split drops trailing empty parts, so "a;b;" yields two paths.
            String szPathArray[] = szPathList.split(";");
            // The whole unsplit string is stored, including any paths past the fifth.
            setUserFile(szPathList);
            if (szPathArray != null) {

                int count = szPathArray.length;
                ImageView[] iv_list = {mIvPhoto1, mIvPhoto2, mIvPhoto3, mIvPhoto4, mIvPhoto5};

                // Caps the count at the five preview slots: with seven paths the first five are
                // shown, and the rest remain only in mUserFile.
                if (count > iv_list.length) {
                    count = iv_list.length;
                }
                int i = 0;

                for (; i < count; ++i) {
                    // 加载图片
                    ImageLoaderUtils.displayImage2(szPathArray[i], iv_list[i], false);
                    // 修改显示为可视
                    iv_list[i].setVisibility(View.VISIBLE);
                }

                // Continues from where the first loop stopped. With three paths, slots four and
                // five are made INVISIBLE, which unlike GONE keeps their space in the layout.
                for (; i < iv_list.length; ++i) {
                    // 修改显示为不可视
                    iv_list[i].setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    private void setUserFile(String szPathList) {
        mUserFile = szPathList;
    }
}
