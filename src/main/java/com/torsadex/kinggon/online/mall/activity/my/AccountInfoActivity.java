/*
 * Shows the signed-in user's account details, filling name, card number and phone from the
 * application's login map, and offers exit, QR code and password-change actions. Exit clears the
 * stored login info and finishes with ACCOUNT_INFO.resultCode, which the caller's onActivityResult
 * treats as a sign-out. The QR code and password actions open further screens for a result.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.scwsl.common.ViewUtils;

import java.util.Map;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mExitLayout;
    private LinearLayout mQRCodeLayout;
    private LinearLayout mUserNoLayout;
    private LinearLayout mPhoneNoLayout;
    private LinearLayout mUserNameLayout;
    private LinearLayout mModifyPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);

        mExitLayout = ViewUtils.getView(this, R.id.account_info_exit_layout);
        mQRCodeLayout = ViewUtils.getView(this, R.id.account_info_qr_code_layout);
        mUserNoLayout = ViewUtils.getView(this, R.id.account_info_user_no_layout);
        mPhoneNoLayout = ViewUtils.getView(this, R.id.account_info_phone_no_layout);
        mUserNameLayout = ViewUtils.getView(this, R.id.account_info_user_name_layout);
        mModifyPasswordLayout = ViewUtils.getView(this, R.id.account_info_modify_password_layout);

        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        Map userInfo = application.getLoginUserInfo();
        // This is the same fname, fappuser, ftelephone fallback as the My tab header, but without
        // the empty-string default. showName can therefore still be null when it is passed to
        // setTextViewValue.
        Object showName = userInfo.get("fname");
        if(showName == null){
            showName = userInfo.get("fappuser");
        }
        if(showName == null){
            showName = userInfo.get("ftelephone");
        }
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.account_info_user_name_text_view), showName);
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.account_info_user_no_text_view), userInfo.get("fcard"));
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.account_info_phone_no_text_view), userInfo.get("ftelephone"));

        mExitLayout.setOnClickListener(this);
        mQRCodeLayout.setOnClickListener(this);
        mPhoneNoLayout.setOnClickListener(this);
        mModifyPasswordLayout.setOnClickListener(this);
        ViewUtils.getView(this, R.id.action_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View clickView) {
        // Login info is cleared before the result is set and the activity finishes. By the time
        // the caller reacts to the result, the application no longer holds the user.
        if (clickView == mExitLayout) {
            KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
            application.cleanLoginUserInfo();
            setResult(ActivityStartResultCode.ACCOUNT_INFO.resultCode);
            finish();
        } else if (clickView == mQRCodeLayout) {
            startActivityForResult(new Intent(this, MyQRCodeActivity.class), ActivityStartResultCode.MY_QR_CODE.requestCode);
        } else if (clickView == mPhoneNoLayout) {

        } else if (clickView == mModifyPasswordLayout) {
            // This entry differs from the one in ForgetPasswordActivity only by leaving out the
            // reset_password extra and using the modify-password title.
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("title", getString(R.string.tab_my_modify_password_title));
            startActivityForResult(intent, ActivityStartResultCode.RESER_PASSWORD.requestCode);
        } else {
            // Any other registered view lands here, and only the action bar back button is acted
            // on. It finishes without setting a result.
            if (clickView.getId() == R.id.action_bar_back) {
                finish();
            }
        }
    }
}
