/*
 * Shows one training order's detail screen. The order number and status must be set through the
 * setters before the view is created, because createView immediately reads them: bindViews checks
 * the status and loadOrderDetail sends the number. Two requests run in order: the order detail
 * fills price, time and state fields and is kept in orderDetail, then a product request keyed by
 * its dbNo fills the trainer's profile and region. Clicks on copy, add time, refund and contact go
 * through onClick; refund asks the server before confirming, and calling asks for CALL_PHONE
 * before opening the dialer.
 */
package com.telralor.game.ui.order.buyer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.PlayTrainingDetail;
import com.telralor.game.ui.audio.VoicePlayer;
import com.telralor.game.ui.component.ConfirmDialog2;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 陪练订单详情
 */

public class PlayTrainingDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Status codes handed in through setOrderStatus; of these, only STATUS_CLOSED is checked in
     * the shown code, where it hides the refund button.
     */
    public static final int STATUS_PENDING = 100;
    public static final int STATUS_ACCEPTED = 200;
    public static final int STATUS_ONGOING = 300;
    public static final int STATUS_FINISHED = 400;
    public static final int STATUS_REFUNDING = 500;
    public static final int STATUS_CLOSED = 600;

    private View rootView;
    private LinearLayout contentLayout;

    private String orderNo;
    /**
     * Null until the order request succeeds; the product request, the add-time screen and
     * dialPhone all read it.
     */
    private OrderDetail orderDetail;

    private int orderStatus;

    private ImageView sexIcon;
    private TextView sexText;
    private TextView codeNameText;
    private TextView titleText;
    private TextView subTitleText;
    private TextView hourPriceText;
    private TextView priceText;
    private TextView totalPriceText;
    private TextView payStatusText;

    private TextView orderNameText;
    private TextView orderNumText;
    private TextView introduceText;
    private TextView regionText;
    private TextView voiceText;
    private RoundImageView headImage;
    private RoundImageView playHeadImage;

    private TextView orderNoText;
    private TextView startPayTimeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView chargeBackText;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order is held in these fields before any request returns, so setOrderStatus and
        // setOrderNo must already have been called.
        rootView = inflater.inflate(R.layout.fragment_play_training_detail, container, false);

        // bindViews must run before loadOrderDetail so every field the callback writes to is
        // already found.
        setupTitleBar();
        bindViews();
        loadOrderDetail();
        return rootView;
    }

    /**
     * Runs only after the order detail request returns, since it reads orderDetail.dbNo. It is
     * called only when the order request succeeded, so orderDetail is set here.
     */
    private void loadProductDetail() {
        showLoading(true, false);
        String url = String.format("%s/pwpl/get_pwpl_product_detail", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("dbno", orderDetail.dbNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean success) {
                // The spinner is hidden on both outcomes; on failure the trainer fields just keep
                // their layout defaults.
                showLoading(false, false);
                if (success) {
                    final PlayTrainingDetail detail = new PlayTrainingDetail();
                    detail.parse(jo);
                    bindProductDetail(detail);

                }
            }
        });
    }

    private void bindProductDetail(final PlayTrainingDetail detail) {
        // Any value other than "女" falls to the male branch, and only that branch changes the text
        // color (0xff77ecdd is opaque ARGB).
        if (detail.sex.equals("女")) {
            sexText.setText("认证妹子");
            sexIcon.setImageResource(R.drawable.ic_girl);
        } else {
            sexText.setText("认证男神");
            sexText.setTextColor(0xff77ecdd);
            sexIcon.setImageResource(R.drawable.ic_boy);
        }

        // The same avatar fills both round image views.
        ImageLoaderUtils.displayImage2(detail.avatarUrl, playHeadImage, true);
        ImageLoaderUtils.displayImage2(detail.avatarUrl, headImage, true);
        orderNameText.setText(detail.nickname);
        codeNameText.setText(detail.nickname);
        introduceText.setText("想说的话:" + detail.introduction);
        voiceText.setText(detail.voiceSeconds + "s");
        voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 语音试听
                voiceText.setEnabled(false);
                voiceText.setBackgroundResource(R.drawable.voice_animation);
                Animatable animatable = (Animatable) voiceText.getBackground();
                animatable.start();
                // voiceText is handed to the player along with the URL.
                VoicePlayer.play(detail.voiceUrl, voiceText);
            }
        });
        orderNumText.setText("已成功完成" + detail.completedCount + "个订单");

        // Category 1 shows the buyer's OS and region, for example "iOS|East"; any other category
        // shows region and server, for example "East|S3".
        if (detail.gameCategory == 1)
            regionText.setText(orderDetail.buyer.gameOs + "|" + orderDetail.buyer.region);
        else
            regionText.setText(orderDetail.buyer.region + "|" + orderDetail.buyer.server);
    }

    private void loadOrderDetail() {
        showLoading(true, false);
        String url = String.format("%s/order/detail", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean success) {
                // On success the order is parsed and bound before the spinner is hidden and the
                // content is shown; on failure the content is shown anyway and the server message,
                // or "未知错误" when none can be read, is toasted.
                if (success) {
                    orderDetail = new OrderDetail();
                    orderDetail.parse(jo);
                    bindOrderDetail(orderDetail);
                    showLoading(false, false);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    showLoading(false, false);
                    contentLayout.setVisibility(View.VISIBLE);
                    String msg = MallRequest.getMessage(jo, content, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }

                // Runs only when the order request succeeded.
                if (success) {
                    loadProductDetail();
                }

            }
        });
    }

    /**
     * Start and end times are set only when the order has started; otherwise those views keep
     * their layout text.
     */
    private void bindOrderDetail(OrderDetail detail) {
        titleText.setText(detail.title);
        subTitleText.setText("时长");
        priceText.setText("x" + detail.qty + "小时");
        hourPriceText.setText("¥" + detail.price);
        totalPriceText.setText("¥" + detail.amount);
        orderNoText.setText(detail.orderNo);
        startPayTimeText.setText(detail.orderPayTime);
        if (detail.started) {
            startTimeText.setText(detail.ddBeginDate);
            endTimeText.setText(detail.ddEndDate);
        }
        // States map to labels: 0 waiting to ship, 1 waiting for acceptance, 2 confirm receipt, 3
        // done, 99 refund, 100 finished order; any other state leaves the status text unchanged.
        if (detail.state == 0) {
            payStatusText.setText("等待发货");
        } else if (detail.state == 2) {
            payStatusText.setText("确认收货");
        } else if (detail.state == 3) {
            payStatusText.setText("已完成");
        } else if (detail.state == 99) {
            payStatusText.setText("退单");
        } else if (detail.state == 1) {
            payStatusText.setText("等待接单");
        } else if (detail.state == 100) {
            payStatusText.setText("已完成订单");
        }
    }

    private void bindViews() {
        sexIcon = (ImageView) rootView.findViewById(R.id.iv_sex);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_allView);
        codeNameText = (TextView) rootView.findViewById(R.id.tv_playingCodeName);
        titleText = (TextView) rootView.findViewById(R.id.tv_playing_title);
        subTitleText = (TextView) rootView.findViewById(R.id.tv_playing_subTitle);
        hourPriceText = (TextView) rootView.findViewById(R.id.tv_hourPrice);
        priceText = (TextView) rootView.findViewById(R.id.tv_playing_price);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_playing_totalprice);
        orderNameText = (TextView) rootView.findViewById(R.id.tv_playOrderName);
        orderNumText = (TextView) rootView.findViewById(R.id.tv_playOrderNum);
        introduceText = (TextView) rootView.findViewById(R.id.tv_playOrderIntroduce);
        voiceText = (TextView) rootView.findViewById(R.id.tv_playOrderVoice);
        orderNoText = (TextView) rootView.findViewById(R.id.tv_playOrderNo);
        startPayTimeText = (TextView) rootView.findViewById(R.id.tv_playStartPaytime);
        startTimeText = (TextView) rootView.findViewById(R.id.tv_playStarttime);
        endTimeText = (TextView) rootView.findViewById(R.id.tv_playEndtime);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        playHeadImage = (RoundImageView) rootView.findViewById(R.id.iv_playHead);
        headImage = (RoundImageView) rootView.findViewById(R.id.iv_head);
        payStatusText = (TextView) rootView.findViewById(R.id.tv_payforing);
        regionText = (TextView) rootView.findViewById(R.id.tv_playDetailRegion);

        // Add time, refund, contact and copy all route to this fragment's onClick, which tells
        // them apart by view id.
        LinearLayout addTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_addPlayTime);
        addTimeLayout.setOnClickListener(this);

        chargeBackText = (TextView) rootView.findViewById(R.id.tv_chargeBack);
        TextView contactText = (TextView) rootView.findViewById(R.id.tv_contact);
        TextView copyText = (TextView) rootView.findViewById(R.id.tv_copyOrderNo);
        chargeBackText.setOnClickListener(this);
        contactText.setOnClickListener(this);
        copyText.setOnClickListener(this);

        // Hiding the refund button depends on setOrderStatus having been called before the view
        // was created.
        if (orderStatus == STATUS_CLOSED) {
            chargeBackText.setVisibility(View.GONE);
        }
    }

    private void setupTitleBar() {
        // A new TitleBar is built for the hosting activity each time this runs.
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("订单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Runs on every visibility change, whatever the value, so the title and back button are
        // set again when the screen returns.
        setupTitleBar();
    }

    public void setOrderStatus(int status) {
        orderStatus = status;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copyOrderNo:
                ClipboardManager cm = (ClipboardManager) getContext().
                        getSystemService(getContext().CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(orderNoText.getText());

                ToastUtil.show(getContext(), "已复制到剪切板");
                break;
            case R.id.ll_addPlayTime:
                AddPlayWithTimeFragment fragment = new AddPlayWithTimeFragment();
                // orderDetail is still null if the order request has not succeeded yet.
                fragment.setOrder(orderDetail);
                FragmentNavigator.gotoFragment(this, fragment, 0, false);
                break;
            case R.id.tv_chargeBack:
                checkRefund();
                break;
            case R.id.tv_contact:
                showCallDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The server decides whether a refund is allowed; success leads to a confirm dialog, and any
     * failure toasts the message and opens the customer-service page in a web view.
     */
    private void checkRefund() {
        String url = String.format("%s/refund/is_allow_refund", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean success) {
                if (success) {
                    showRefundConfirm();
                } else {
                    String msg = MallRequest.getMessage(jo, content, "未知错误");
                    ToastUtil.show(getContext(), msg);

                    CommonUtils.openWebView(getActivity(), PlayTrainingDetailFragment.this,
                            "https://www.mall.example/m/refund_kefu.html", "客服协调");
                }
            }
        });
    }

    private void showRefundConfirm() {
        // Only confirming opens the refund screen for this order number; cancelling does nothing.
        ConfirmDialog2 dialog = new ConfirmDialog2(getContext(), "是否确认退单?", new ConfirmDialog2.ConfirmCallback() {
            @Override
            public void onConfirm() {
                ChargeBackDetailFragment chargeBackDetailFragment = new ChargeBackDetailFragment();
                chargeBackDetailFragment.setOrderNo(orderNo);
                FragmentNavigator.gotoFragment(PlayTrainingDetailFragment.this, chargeBackDetailFragment, 0, false);
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.show(getView());
    }

    private void showCallDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("确定拨打电话")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkCallPermission();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void checkCallPermission() {
        // Without CALL_PHONE the permission is requested with request code 1, and
        // onRequestPermissionsResult dials when it is granted; with it, the dialer opens at once.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            // 返回值：
            // PERMISSION_GRANTED
            // PERMISSION_DENIED
            requestPermissions(new String[]{Manifest.permission
                    .CALL_PHONE}, 1);
        } else {
            dialPhone();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call
     * itself. A null sellerPhone gives "tel:null".
     */
    private void dialPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + orderDetail.sellerPhone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code used in checkCallPermission.
            case 1:
                // 请求被中断时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                }
                break;
        }
    }


}
