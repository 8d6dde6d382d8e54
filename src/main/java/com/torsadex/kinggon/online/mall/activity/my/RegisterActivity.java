/*
 * Registration screen: five text fields feed one shared check that enables or greys out the
 * register button. A click on that button checks the passwords and the phone number, then sends a
 * register request through HttpService with this activity as the listener. The button stays
 * disabled while the request is pending, and onError or onCompleted turns it back on. A successful
 * response becomes a nested LinkedHashMap user record, which is stored as the application's
 * logged-in user before the activity finishes with the REGISTER result code. All subscriptions go
 * into the inherited mCompositeSubscription.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.ViewUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUsernameEditText;
    private EditText mPhoneNoEditText;
    private EditText mPasswordEditText;
    private EditText mRePasswordEditText;
    private EditText mCaptchaEditText;
    private TextView mUserAgreementTextView;
    private TextView mCaptchaObtainTextView;
    private Button mRegisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mRegisterButton = ViewUtils.getView(this, R.id.register_button);
        mCaptchaEditText = ViewUtils.getView(this, R.id.register_captcha_text_view);
        mPhoneNoEditText = ViewUtils.getView(this, R.id.register_phone_no_text_view);

        mUsernameEditText = ViewUtils.getView(this, R.id.register_username_text_view);
        mPasswordEditText = ViewUtils.getView(this, R.id.register_password_text_view);
        mRePasswordEditText = ViewUtils.getView(this, R.id.register_repassword_text_view);
        mUserAgreementTextView = ViewUtils.getView(this, R.id.register_user_agreement);
        mCaptchaObtainTextView = ViewUtils.getView(this, R.id.register_captcha_obtain_text_view);

        mRegisterButton.setOnClickListener(this);
        mCaptchaObtainTextView.setOnClickListener(this);
        mUserAgreementTextView.setOnClickListener(this);

        String userAgreement = getString(R.string.tab_my_register_user_agreement);
        SpannableString userAgreementSpannable = new SpannableString(userAgreement);
        // Context.getColor(int) only exists from API 23 (M), so older versions read the default
        // colour of the colour state list instead.
        int color = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getColor(R.color.colorMainTone);
        } else {
            //noinspection deprecation
            color = getResources().getColorStateList(R.color.colorMainTone).getDefaultColor();
        }
        // Colours only the last four characters of the agreement text; for a 12-character string
        // the span covers indices 8 up to 12, and INCLUSIVE_EXCLUSIVE means text inserted at index
        // 8 would take the colour too.
        userAgreementSpannable.setSpan(
                new ForegroundColorSpan(color),
                userAgreement.length() - 4,
                userAgreement.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mUserAgreementTextView.setText(userAgreementSpannable);

        // throttleFirst lets through only the first back click in each second, so a quick double
        // tap runs mBackPressedAction once.
        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));

        // Each field's changes are debounced by 400 ms, so the check runs once typing pauses;
        // debounce emits on a background scheduler, so observeOn moves the check to the main
        // thread before it touches the button. The value emitted on subscription also runs the
        // check, which sets the button's starting state.
        mCompositeSubscription.add(RxTextView.textChanges(mCaptchaEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkRegisterAction));

        mCompositeSubscription.add(RxTextView.textChanges(mPhoneNoEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkRegisterAction));

        mCompositeSubscription.add(RxTextView.textChanges(mUsernameEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkRegisterAction));

        mCompositeSubscription.add(RxTextView.textChanges(mPasswordEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkRegisterAction));

        mCompositeSubscription.add(RxTextView.textChanges(mRePasswordEditText)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkRegisterAction));

        // The keyboard request is posted through the view with a 200 ms delay, so it runs after
        // onCreate has returned.
        mUsernameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showInputMethod(mUsernameEditText);
            }
        }, 200);
    }

    @Override
    public void onClick(View clickView) {

        if (clickView == mRegisterButton) {
            // The checks run in order, password mismatch first and phone format second, so a
            // mismatch is reported even when the phone number is also invalid.
            if (!TextUtils.equals(mPasswordEditText.getText(), mRePasswordEditText.getText())) {
                ViewUtils.makeText(this, R.string.tab_my_register_password_not_equals);
            } else if (!Pattern.matches("^1(3[0-9]|5[0-35-9]|8[0-9]|7[0136-8])\\d{8}$",
                    ViewUtils.getTextViewValue(mPhoneNoEditText))) {
                // Reached when the number is not eleven digits starting with 1 with an allowed
                // second and third digit: 15012345678 passes (5 then 0), 15412345678 fails because
                // 5[0-35-9] excludes 4, and 17212345678 fails because 7[0136-8] excludes 2.
                ViewUtils.makeText(this, R.string.tab_my_register_vaild_phone_no);
            } else {
                // Only the phone number, username and password are sent; the captcha field's text
                // is not part of the request.
                HashMap<String, Object> params = new HashMap<>(5);
                params.put("phoneNum", ViewUtils.getTextViewValue(mPhoneNoEditText));
                params.put("userName", ViewUtils.getTextViewValue(mUsernameEditText));
                params.put("password", ViewUtils.getTextViewValue(mPasswordEditText));
                HttpService.requestApiGateway(ApiGateway.API.USER_REGISTER, params, this);

                // The button is disabled as soon as the request is issued, so repeated taps cannot
                // send duplicate registrations; onError or onCompleted turns it back on.
                mRegisterButton.setClickable(false);
                mRegisterButton.setBackgroundResource(R.drawable.main_tone_btn_disable_bg);
            }
        } else if (clickView == mCaptchaObtainTextView) {

        } else if (clickView == mUserAgreementTextView) {

        }
    }

    /**
     * Shared handler for all five text streams; it ignores the emitted text and re-reads every
     * field. The button is enabled only when username, phone, password and repeat password are all
     * non-empty. The captcha clause is ANDed with Boolean.FALSE, so the captcha field never
     * disables the button. The isClickable guards skip the background reset when the state would
     * not change.
     */
    private Action1 checkRegisterAction = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence charSequence) {
            if (TextUtils.isEmpty(mUsernameEditText.getText())
                    || TextUtils.isEmpty(mPhoneNoEditText.getText())
                    || TextUtils.isEmpty(mPasswordEditText.getText())
                    || TextUtils.isEmpty(mRePasswordEditText.getText())
                    || (TextUtils.isEmpty(mCaptchaEditText.getText())
                    && Boolean.FALSE)) {
                if (mRegisterButton.isClickable()) {
                    mRegisterButton.setClickable(false);
                    mRegisterButton.setBackgroundResource(R.drawable.main_tone_btn_disable_bg);
                }
            } else {
                if (!mRegisterButton.isClickable()) {
                    mRegisterButton.setClickable(true);
                    mRegisterButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
                }
            }
        }
    };

    @Override
    public void onError(ApiGateway.API requestApi, Throwable throwable) {
        super.onError(requestApi, throwable);
        // Restores the button that onClick disabled, so the user can retry after a failed request.
        mRegisterButton.setClickable(true);
        mRegisterButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
    }

    @Override
    public void onCompleted(ApiGateway.API requestApi) {
        super.onCompleted(requestApi);
        // Also re-enables the button when the request completes normally.
        mRegisterButton.setClickable(true);
        mRegisterButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // There are three outcomes: a missing result, a missing actionMessage, or a success code
        // with no data shows a generic message; a non-zero code shows the server's message text;
        // anything else is treated as the new user.
        if (apiResult == null
                || apiResult.actionMessage == null
                || (getAsInt(apiResult.actionMessage.get("code")) == 0 && apiResult.data == null)) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
        } else if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
            ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
        } else {
            // Gson maps a JSON object into a map with untyped values, so numbers arrive as Double
            // and nested objects as LinkedTreeMap. That is why fid is rewritten as an int read
            // straight from the JSON, giving 42 rather than 42.0.
            LinkedHashMap userInfo =
                    Constants.APP_GSON.fromJson(apiResult.data, LinkedHashMap.class);
            userInfo.put("fid", apiResult.data.getAsJsonObject().getAsJsonPrimitive("fid").getAsInt());

            // The emp object and its role and department children are copied into LinkedHashMap
            // instances, so each of these stored levels is a LinkedHashMap; values that are
            // missing or are not objects are left as they are.
            if (userInfo.get("emp") != null && userInfo.get("emp") instanceof LinkedTreeMap) {
                LinkedHashMap emp =
                        new LinkedHashMap((LinkedTreeMap) userInfo.get("emp"));
                if (emp.get("role") != null && emp.get("role") instanceof LinkedTreeMap) {
                    emp.put("role", new LinkedHashMap((LinkedTreeMap) emp.get("role")));
                }

                if (emp.get("department") != null && emp.get("department") instanceof LinkedTreeMap) {
                    emp.put("department", new LinkedHashMap((LinkedTreeMap) emp.get("department")));
                }

                userInfo.put("emp", emp);
            }

            KinggonOnlineMallApplication application =
                    KinggonOnlineMallApplication.getInstance();
            application.setLoginUserInfo(userInfo);
            // Reports the successful registration to the caller through the REGISTER result code
            // before closing.
            setResult(ActivityStartResultCode.REGISTER.resultCode);
            finish();
        }
    }
}
