/*
 * Password change screen: the complete button is enabled only when the required fields are filled,
 * and its throttled clicks arrive in call(). call() checks the new password and sends a
 * change-password request that uses the logged-in user's fappuser value as userName. When the
 * intent's reset_password extra is true, the old-password row is hidden and no longer required,
 * and call() does nothing. An optional title extra replaces the action bar title. onCallback
 * reports the server's response and, on success, finishes with the RESER_PASSWORD result code.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.ViewUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ResetPasswordActivity extends BaseActivity implements Action1<Void> {

    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mRepeatNewPasswordEditText;
    private Button mCompleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        Intent intent = getIntent();
        // The same reset_password extra is read again in call() and in checkCompleteAction, so all
        // three places agree on whether the old password applies.
        if (intent.getBooleanExtra("reset_password", false)) {
            ViewUtils.hideView(ViewUtils.getView(this, R.id.old_password_layout));
            ViewUtils.hideView(ViewUtils.getView(this, R.id.old_password_divider_view));
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
            ViewUtils.setTextViewValue(
                    ViewUtils.getView(this, R.id.action_bar_title_text_view),
                    intent.getStringExtra("title"));
        }

        mCompleteButton = ViewUtils.getView(this, R.id.complete_button);
        mOldPasswordEditText = ViewUtils.getView(this, R.id.old_password_text_view);
        mNewPasswordEditText = ViewUtils.getView(this, R.id.new_password_text_view);
        mRepeatNewPasswordEditText = ViewUtils.getView(this, R.id.repeat_new_password_text_view);

        // The activity itself subscribes to the clicks; throttleFirst passes at most one click per
        // second to call().
        mCompositeSubscription.add(RxView.clicks(mCompleteButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this));

        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));

        // Each field is debounced by 400 ms and moved to the main thread before the button check;
        // the first emission on subscription sets the button's initial state.
        mCompositeSubscription.add(RxTextView.textChanges(mOldPasswordEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkCompleteAction));

        mCompositeSubscription.add(RxTextView.textChanges(mNewPasswordEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkCompleteAction));

        mCompositeSubscription.add(RxTextView.textChanges(mRepeatNewPasswordEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkCompleteAction));
    }

    @Override
    public void call(Void aVoid) {
        // New equal to old is rejected first, so old "abc", new "abc", repeat "abc" shows the
        // same-password message; only after that must new and repeat match before the request is
        // sent.
        if (!getIntent().getBooleanExtra("reset_password", false)) {
            if (TextUtils.equals(mNewPasswordEditText.getText(), mOldPasswordEditText.getText())) {
                ViewUtils.makeText(this, R.string.tab_my_modify_oldpassword_newpassword_not_equals);
            } else if (TextUtils.equals(mNewPasswordEditText.getText(), mRepeatNewPasswordEditText.getText())) {
                KinggonOnlineMallApplication application =
                        KinggonOnlineMallApplication.getInstance();

                // Reads the user map stored at login or registration; its fappuser entry is sent
                // as userName.
                Map loginUserInfo = application.getLoginUserInfo();
                HashMap<String, Object> params = new HashMap<>(5);
                params.put("userName", loginUserInfo.get("fappuser"));
                params.put("oldPassword", ViewUtils.getTextViewValue(mOldPasswordEditText));
                params.put("newPassword", ViewUtils.getTextViewValue(mNewPasswordEditText));
                HttpService.requestApiGateway(ApiGateway.API.USER_CHANGE_PASSWORD, params, this);
            } else {
                ViewUtils.makeText(this, R.string.tab_my_register_password_not_equals);
            }
        }
    }

    /**
     * Enables the button only when the new and repeat fields are filled, plus the old password
     * unless reset_password is true. The isClickable checks avoid resetting the background when
     * the state is unchanged.
     */
    private Action1 checkCompleteAction = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence charSequence) {

            if (TextUtils.isEmpty(mNewPasswordEditText.getText())
                    || TextUtils.isEmpty(mRepeatNewPasswordEditText.getText())
                    || (TextUtils.isEmpty(mOldPasswordEditText.getText())
                    && !getIntent().getBooleanExtra("reset_password", false))) {
                if (mCompleteButton.isClickable()) {
                    mCompleteButton.setClickable(false);
                    mCompleteButton.setBackgroundResource(R.drawable.main_tone_btn_disable_bg);
                }
            } else {
                if (!mCompleteButton.isClickable()) {
                    mCompleteButton.setClickable(true);
                    mCompleteButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
                }
            }
        }
    };

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // A missing result, a missing actionMessage, or a success code without data shows the
        // change-password null message; a non-zero code shows the server's own message.
        if (apiResult == null
                || apiResult.actionMessage == null
                || (getAsInt(apiResult.actionMessage.get("code")) == 0 && apiResult.data == null)) {
            ViewUtils.makeText(this, R.string.message_result_change_password_null);
        } else if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
            ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
        } else {
            // On success the user is told, the caller receives the RESER_PASSWORD result code, and
            // the screen closes.
            ViewUtils.makeText(this, R.string.tab_my_modify_password_success);
            setResult(ActivityStartResultCode.RESER_PASSWORD.resultCode);
            finish();
        }
    }
}
