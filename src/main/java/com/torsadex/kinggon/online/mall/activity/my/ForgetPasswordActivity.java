/*
 * Runs the first step of password recovery. The Next button stays disabled until the username and
 * password fields hold text, and pressing it opens ResetPasswordActivity in reset mode. Each
 * field's text changes feed the same check, which reads all fields every time, so the button state
 * does not depend on which field changed.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.scwsl.common.ViewUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ForgetPasswordActivity extends BaseActivity implements Action1<Void> {

    private Button mNextStepButton;
    private EditText mCaptchaEditText;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        mNextStepButton = ViewUtils.getView(this, R.id.next_button);
        mCaptchaEditText = ViewUtils.getView(this, R.id.register_captcha_text_view);
        mUsernameEditText = ViewUtils.getView(this, R.id.register_username_text_view);
        mPasswordEditText = ViewUtils.getView(this, R.id.register_password_text_view);

        // Next clicks are throttled to one per second, so a double tap starts
        // ResetPasswordActivity only once. Each click that passes reaches call(Void).
        mCompositeSubscription.add(RxView.clicks(mNextStepButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this));
        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));

        // textChanges emits the current text as soon as it is subscribed, so the check first runs
        // about 400 ms after creation, while the fields are still empty, and disables the button.
        // debounce delivers on a background scheduler by default, which is why observeOn switches
        // to the main thread before the views are touched.
        mCompositeSubscription.add(RxTextView.textChanges(mCaptchaEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkNextStepAction));
        mCompositeSubscription.add(RxTextView.textChanges(mUsernameEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkNextStepAction));
        mCompositeSubscription.add(RxTextView.textChanges(mPasswordEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkNextStepAction));
    }


    @Override
    public void call(Void aVoid) {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // reset_password marks the forgotten-password path, unlike the modify-password entry in
        // AccountInfoActivity, which sends only the title.
        intent.putExtra("reset_password", true);
        intent.putExtra("title", getString(R.string.tab_my_reset_password_title));
        startActivityForResult(intent, ActivityStartResultCode.RESER_PASSWORD.requestCode);
    }
    private Action1 checkNextStepAction = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence charSequence) {
            if(
                    TextUtils.isEmpty(mUsernameEditText.getText()) ||
                    TextUtils.isEmpty(mPasswordEditText.getText())
                    || (TextUtils.isEmpty(mCaptchaEditText.getText()) && false)
                    ){
                // Clickability and background change only when the state actually flips, so
                // repeated emissions leave the button alone.
                if(mNextStepButton.isClickable()){
                    mNextStepButton.setClickable(false);
                    mNextStepButton.setBackgroundResource(R.drawable.main_tone_btn_disable_bg);
                }
            }else if(!mNextStepButton.isClickable()){
                mNextStepButton.setClickable(true);
                mNextStepButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
            }
        }
    };
}
