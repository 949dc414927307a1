/*
 * First step of the apply flow: collects a real name, an ID number and one ID-card photo, uploads
 * them, and on success moves to the second step. createView sets up the title bar and wires the
 * views, and onClick then opens the sample picture, starts the picture picker, or validates and
 * submits. The picker's answer arrives in onActivityResult, which stores the path in idCardPath.
 * submitRealInfo reads that field, so a photo must be picked before Next can succeed. An
 * authCallback set from outside is handed on to the second step after a successful upload.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

public class ApplyTopLevelFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Holds the picker's raw result string; it is null until a picture has been picked, and Next
     * checks it before any upload.
     */
    private String idCardPath;

    private EditText realNameEdit;
    private EditText realIdEdit;
    private ImageView uploadPictureView, previewPictureView;


    /**
     * Request code 4097, which ties the picker's answer back to this fragment in onActivityResult.
     */
    public static final int REQUEST_SELECT_PICTURE = 4096 + 1;

    public ApplyTopLevelFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_apply_toplevel, null);
        }
        // The title bar is built on each creation and again on every visibility change, so coming
        // back to this screen restores its title.
        showApplyDialog();
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        TextView nextButton = (TextView) v.findViewById(R.id.tv_applyNext);
        nextButton.setOnClickListener(this);
        uploadPictureView = (ImageView) v.findViewById(R.id.iv_upPicture);
        previewPictureView = (ImageView) v.findViewById(R.id.iv_showPicture);
        uploadPictureView.setOnClickListener(this);
        LinearLayout lookSampleTv = (LinearLayout) v.findViewById(R.id.ll_lookExample);
        lookSampleTv.setOnClickListener(this);
        realNameEdit = (EditText) v.findViewById(R.id.et_realName);
        realIdEdit = (EditText) v.findViewById(R.id.et_realID);
    }

    /**
     * Builds a TitleBar for the hosting activity with the apply title and a back button, and hides
     * its right-side control.
     */
    private void showApplyDialog() {
        String title = "申请大神";
        TitleBar headerBar = new TitleBar(getActivity());
        headerBar.setTitle(title);
        headerBar.showBackButton();
        headerBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visible) {
        showApplyDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_lookExample:
                LookSamplePictureFragment lookSampleFragment = new LookSamplePictureFragment();
                lookSampleFragment.setSampleType(LookSamplePictureFragment.TYPE_ID);
                FragmentNavigator.gotoFragment(this, lookSampleFragment, 0, false);
                break;
            case R.id.iv_upPicture:
                Intent intent = CommonFragmentActivity.createIntent(this.getActivity(),
                        PictureSelectFragment.class.getName());
                // Limits the picker to a single picture; onActivityResult previews only an answer
                // that holds one path.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_SELECT_PICTURE);
                break;
            case R.id.tv_applyNext:
                String name = realNameEdit.getText().toString().trim();
                String id = realIdEdit.getText().toString().trim();
                // The ID text goes through PasswordEncoder here, and the encoded value, not the
                // typed text, is what submitRealInfo sends as the idcard field.
                String pwd2 = PasswordEncoder.encode(id);
                // Checks run in order, both text fields first and then the photo, so only the
                // first missing item is reported.
                if (name.isEmpty() || id.isEmpty()) {
                    ToastUtil.show(getContext(), "姓名或身份证不能为空");
                } else if (idCardPath == null || idCardPath.length() <= 0) {
                    ToastUtil.show(getContext(), "请上传身份证照片");
                } else {
                    submitRealInfo(name, pwd2);
                }
                break;
        }
    }

    private void submitRealInfo(String name, final String id) {
        // The loading indicator stays up until the upload answers; onResult hides it on both
        // success and failure.
        showLoading(true, false);
        UploadRequest upload = new UploadRequest();
        upload.setUrl(MallRequest.apiUrl + "/Pwpl/add_seller_real_info");
        upload.setMultipart(true);
        upload.addParam("real_name", name);
        upload.addParam("idcard", id);
        // Passes a size cap of 800 * 1024 = 819,200 bytes for the ID-card photo to the request.
        upload.setMaxFileSize(800 * 1024);
        upload.addFile(idCardPath);
        upload.upload(new UploadRequest.UploadCallback() {
            @Override
            public boolean isViewAlive() {
                // Lets the request ask whether this fragment's view still exists before it
                // delivers a result.
                return ApplyTopLevelFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, boolean bSuccess, String errorMsg) {
                showLoading(false, false);
                if (bSuccess) {
                    ApplyTopLevelTwoFragment fragment = new ApplyTopLevelTwoFragment();
                    // Forwards whatever authCallback was set on this fragment; it is null if
                    // setAuthCallback was never called.
                    fragment.setAuthGame(authCallback);
                    FragmentNavigator.gotoFragment(ApplyTopLevelFragment.this, fragment, 0, false);
                } else {
                    // Builds the toast text from the server's error message and falls back to the
                    // fixed unknown-error text.
                    errorMsg = MallRequest.getMessage(null, errorMsg, "未知错误!");
                    ToastUtil.show(getContext(), errorMsg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择身份证照片后的结果
        if (data != null) {
            if (REQUEST_SELECT_PICTURE == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    String imgPaths = data.getStringExtra("SelectPicKey");
                    // The picker joins paths with semicolons: "a.jpg" splits into one piece and is
                    // previewed, while a two-path answer would be stored but not shown.
                    String[] pics = imgPaths.split(";");
                    // The whole result string is stored before the piece count is checked.
                    setIdCardPath(imgPaths);
                    if ((pics != null) && (pics.length == 1)) {
                        ImageLoaderUtils.displayImage2(pics[0], uploadPictureView, false);
                    }
                }
            }
        }
    }

    private void setIdCardPath(String path) {
        this.idCardPath = path;
    }
    private VerdictAuthGameFragment.AuthGameItem authCallback;
    /**
     * Must be called before the user reaches Next for the second step to receive a callback.
     */
    public void setAuthCallback(VerdictAuthGameFragment.AuthGameItem authCallback) {
        this.authCallback = authCallback;
    }
}
