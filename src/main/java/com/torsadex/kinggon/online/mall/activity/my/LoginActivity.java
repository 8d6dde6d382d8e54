/*
 * Runs the login screen: submit is enabled only while both fields hold text, and a press sends
 * them to the login API with this activity as callback. On success the returned user map goes to
 * the application, the username, password and time are written to the local login-history table,
 * and the activity finishes with the login result code. A toggle lists the five most recent
 * accounts; choosing one fills the username and, if it was used within a month, the password, then
 * submits. Keyboard show and hide, seen through layout changes, replay run() five times to slide
 * the icon block's padding.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The one instance serves as click listener, API callback, single animation step (run) and root
 * layout listener, so it is handed to each of those sources.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpService.ApiGatewayCallback, Runnable, View.OnLayoutChangeListener {

    private final String KEY_LOGIN_USERNAME_HISTORY = "KOM_$_LOGIN_USERNAME_HISTOYR_SET";

    private final String KEY_LOGIN_PASSWORD_HISTORY = "KOM_$_LOGIN_PASSWORD_HISTOYR_SET";

    /**登录提交按钮**/
    private Button mSubmitButton;

    /**
     * Root layout whose bottom edge moves when the soft keyboard opens or closes; it is watched
     * only between onResume and onPause.
     */
    private View mActivityRootView;

    /**注册按钮**/
    private TextView mRegisterTextView;

    /**用户名输入框**/
    private EditText mUsernameEditText;

    /**密码输入框**/
    private EditText mPasswordEditText;

    /**登录图标布局，可做浮动动画**/
    private LinearLayout mLoginMainIconLayout;

    /**点击显示用户选择布局**/
    private LinearLayout mUserChooseBtn;

    /**忘记密码控件**/
    private TextView mForgetPasswordTextView;

    /**点击显示可见的密码按钮**/
    private LinearLayout mPasswordVisibleBtn;

    /**登录帐以前用户信息**/
    private LinearLayout mLoginUserHistoryContainer;


    /**
     * 添加RxJava 文本框动态变化事件
     **/
    private Action1<CharSequence> checkTextChangesAction = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence charSequence) {
            // The argument is ignored and both fields are read directly, so the same action serves
            // both text streams and can be called with null to re-check on demand. The button is
            // changed only when its state flips, which avoids resetting the background on every
            // keystroke.
            if (!TextUtils.isEmpty(mUsernameEditText.getText()) && !TextUtils.isEmpty(mPasswordEditText.getText())) {
                if (!mSubmitButton.isClickable()) {
                    mSubmitButton.setClickable(true);
                    mSubmitButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
                }
            } else {
                if (mSubmitButton.isClickable()) {
                    mSubmitButton.setClickable(false);
                    mSubmitButton.setBackgroundResource(R.drawable.main_tone_btn_disable_bg);
                }
            }
        }
    };


    /**软键盘弹出后EditText位移距离**/
    private int mEditTextPadding = 0;

    /**移动距离**/
    private int mChangeDegrees = 0;

    /**最大移动的距离**/
    private int mMaxChangeDegrees = 0;

    /**软键盘的高度**/
    private int mKeyHeight = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mActivityRootView = ViewUtils.getView(this, R.id.core_layout);
        mSubmitButton = ViewUtils.getView(this, R.id.login_submit_button);
        mRegisterTextView = ViewUtils.getView(this, R.id.login_new_register);
        mUserChooseBtn = ViewUtils.getView(this, R.id.login_username_open_layout);
        mUsernameEditText = ViewUtils.getView(this, R.id.login_username_text_view);
        mPasswordEditText = ViewUtils.getView(this, R.id.login_password_text_view);
        mLoginMainIconLayout = ViewUtils.getView(this, R.id.login_main_icon_layout);
        mForgetPasswordTextView = ViewUtils.getView(this, R.id.login_forget_password);
        mPasswordVisibleBtn = ViewUtils.getView(this, R.id.login_password_visible_layout);
        mLoginUserHistoryContainer = ViewUtils.getView(this, R.id.login_user_history_container);

        mUserChooseBtn.setOnClickListener(this);
        mRegisterTextView.setOnClickListener(this);
        mPasswordVisibleBtn.setOnClickListener(this);
        mForgetPasswordTextView.setOnClickListener(this);
        ViewUtils.getView(this, R.id.action_bar_back).setOnClickListener(this);

        // Each field's changes are debounced by 400 ms and then moved back to the main thread,
        // because debounce emits on a background scheduler and the action touches views.
        mCompositeSubscription.add(RxTextView.textChanges(mUsernameEditText).debounce(400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(checkTextChangesAction));
        mCompositeSubscription.add(RxTextView.textChanges(mPasswordEditText).debounce(400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(checkTextChangesAction));
        mCompositeSubscription.add(
                RxTextView.editorActions(mPasswordEditText).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer id) {
                        // Fires on the custom login IME action or on IME_NULL (a plain Enter key).
                        // The button is forced enabled first; the click handler below then
                        // re-checks both fields, so an empty field still blocks the request.
                        if (id == R.id.login || id == EditorInfo.IME_NULL) {
                            if (!mSubmitButton.isClickable()) {
                                mSubmitButton.setClickable(true);
                                mSubmitButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
                            }
                            mSubmitButton.performClick();
                        }
                    }
                })
        );
        // throttleFirst passes the first tap and drops others within one second, so rapid taps
        // send only one login request.
        mCompositeSubscription.add(RxView.clicks(mSubmitButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The check is repeated here because the text streams are debounced: typing the
                // last character and tapping within 400 ms would otherwise find a stale button
                // state.
                checkTextChangesAction.call(null);
                if (mSubmitButton.isClickable()) {
                    onClick(mSubmitButton);
                }
            }
        }));

        // Pixel thresholds: a bottom-edge move over 100 dp counts as the keyboard, each animation
        // step moves 10 dp, and 50 dp is the full padding. At density 3 these are 300, 30 and 150
        // px, so five steps of 30 cover the 150 exactly.
        mKeyHeight = (int) ViewUtils.dip2px(this, 100f);
        mChangeDegrees = (int) ViewUtils.dip2px(this, 10f);
        mMaxChangeDegrees = (int) ViewUtils.dip2px(this, 50f);
        // After 400 ms the tag becomes false, meaning the icon block is at full padding; until
        // then the tag is null and the shrinking branch of run() does nothing.
        mLoginMainIconLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoginMainIconLayout.setTag(false);
            }
        }, 400L);

    }


    @Override
    protected void onResume() {
        super.onResume();
        mActivityRootView.addOnLayoutChangeListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        mActivityRootView.removeOnLayoutChangeListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful registration counts as a login: this screen passes the login result code to
        // its own caller and closes without calling super.
        if (requestCode == ActivityStartResultCode.REGISTER.requestCode && resultCode == ActivityStartResultCode.REGISTER.resultCode) {
            setResult(ActivityStartResultCode.LOGIN.resultCode);
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View clickView) {
        if (clickView == mSubmitButton) {
            // Values are read from the fields at tap time; the response arrives in onCallback.
            HashMap<String, Object> params = new HashMap<String, Object>(5);
            params.put("userName", ViewUtils.getTextViewValue(this.mUsernameEditText));
            params.put("password", ViewUtils.getTextViewValue(this.mPasswordEditText));
            HttpService.requestApiGateway(ApiGateway.API.USER_LOGIN, params, this);
        } else if (clickView == mPasswordVisibleBtn) {
            // Only the exact value set in the else branch counts as visible, and any other type,
            // such as the one from the layout, leads to the reveal branch. Changing the input type
            // moves the cursor, hence setSelection to the end after each switch.
            if (this.mPasswordEditText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                this.mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.mPasswordEditText.setSelection(this.mPasswordEditText.getText().length());
                ViewUtils.setImageView(mPasswordVisibleBtn, R.id.login_password_visible_image_view, R.mipmap.login_password_invisible);
            } else {
                this.mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                this.mPasswordEditText.setSelection(this.mPasswordEditText.getText().length());
                ViewUtils.setImageView(mPasswordVisibleBtn, R.id.login_password_visible_image_view, R.mipmap.login_password_visible);
            }
        } else if (clickView == mUserChooseBtn) {
            // The button's tag records whether the list is open, so a second tap closes it.
            if (mUserChooseBtn.getTag() != null && ((Boolean) mUserChooseBtn.getTag())) {
                mUserChooseBtn.setTag(false);
                ViewUtils.hideView(mLoginUserHistoryContainer);
            } else {
                // The container keeps two flags: its plain tag means the history query has already
                // run, and tag_view_data means it produced rows. Querying only once keeps later
                // taps from adding the same rows again.
                boolean loadedInfo = false;
                if (mLoginUserHistoryContainer.getTag(R.id.tag_view_data) != null && ((Boolean) mLoginUserHistoryContainer.getTag(R.id.tag_view_data))) {
                    loadedInfo = true;
                }
                if (mLoginUserHistoryContainer.getTag() == null || !(Boolean) mLoginUserHistoryContainer.getTag()) {
                    // Takes the newest five rows by last login time; "limit 0,5" means offset 0,
                    // count 5.
                    StringBuilder querySQL = new StringBuilder(500);
                    querySQL.append("select * from ").append(Constants.Table.LOGIN_HISTORY.getTableName());
                    querySQL.append(" order by ").append(Constants.Table.LOGIN_HISTORY.LAST_LOGIN_TIME).append(" desc limit 0,5");
                    Cursor cursor = ((KinggonOnlineMallApplication) KinggonOnlineMallApplication.getInstance()).execQuerySQL(querySQL.toString());
                    // A null cursor leaves the plain tag unset, so the next tap tries the query
                    // again.
                    if (cursor == null) {
                        mLoginUserHistoryContainer.setTag(R.id.tag_view_data, null);
                    } else {
                        LinearLayout usernameItem = null;
                        try {
                            String usernameKey = Constants.Table.LOGIN_HISTORY.USERNAME.toString();
                            String passwordKey = Constants.Table.LOGIN_HISTORY.PASSWORD.toString();
                            String lastLoginKey = Constants.Table.LOGIN_HISTORY.LAST_LOGIN_TIME.toString();
                            // getColumnIndexOrThrow throws if a column is missing; the finally
                            // block still closes the cursor.
                            int usernameIndex = cursor.getColumnIndexOrThrow(usernameKey);
                            int passwordIndex = cursor.getColumnIndexOrThrow(passwordKey);
                            int lastLoginIndex = cursor.getColumnIndexOrThrow(lastLoginKey);
                            while (cursor != null && cursor.moveToNext()) {
                                String username = cursor.getString(usernameIndex);
                                String password = cursor.getString(passwordIndex);
                                Calendar lastLoginCalendar = Calendar.getInstance();
                                // The last login time is stored as a millisecond count and read
                                // back as a long.
                                lastLoginCalendar.setTimeInMillis(cursor.getLong(lastLoginIndex));

                                usernameItem = (LinearLayout) View.inflate(this, R.layout.item_login_history, null);
                                ViewUtils.setTextViewValue(usernameItem, R.id.login_username_text_view, username);
                                // Every row gets the same id so onClick can recognise a history
                                // row by id; its tag holds username, password and last-login
                                // Calendar keyed by the column names.
                                usernameItem.setId(R.id.login_username_item_layout);
                                HashMap<String, Object> itemInfo = new HashMap<String, Object>(5);
                                itemInfo.put(usernameKey, username);
                                itemInfo.put(passwordKey, password);
                                itemInfo.put(lastLoginKey, lastLoginCalendar);
                                usernameItem.setTag(R.id.tag_view_data, itemInfo);
                                usernameItem.setOnClickListener(this);
                                mLoginUserHistoryContainer.addView(usernameItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            }
                            // usernameItem stays null when the cursor had no rows, so an empty
                            // table shows nothing, and since the plain tag is still set below it
                            // is not queried again on later taps.
                            if (usernameItem != null) {
                                loadedInfo = true;
                                mLoginUserHistoryContainer.setTag(R.id.tag_view_data, true);
                            }
                        } finally {
                            cursor.close();
                        }
                        mLoginUserHistoryContainer.setTag(true);
                    }
                }
                // Places the list right under the username divider: the top margin is the
                // divider's screen y minus the status-bar height plus 2 px, e.g. y 640 and a 72 px
                // bar give 570.
                if (loadedInfo) {
                    View view = ViewUtils.getView(this, R.id.login_username_divider_view);
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLoginUserHistoryContainer.getLayoutParams();
                    lp.setMargins(0, location[1] - ViewUtils.getStateBarHeight(this) + 2, 0, 0);
                    ViewUtils.showView(this.mLoginUserHistoryContainer);
                }
                // The list counts as open only if it was actually shown.
                mUserChooseBtn.setTag(loadedInfo);
            }
        } else if (clickView == mRegisterTextView) {
            startActivityForResult(new Intent(this, RegisterActivity.class), ActivityStartResultCode.REGISTER.requestCode);
        } else if (clickView == mForgetPasswordTextView) {
            startActivityForResult(new Intent(this, ForgetPasswordActivity.class), ActivityStartResultCode.FORGET_PASSWORD.requestCode);
        } else if (clickView.getId() == R.id.login_username_item_layout) {
            // Choosing a row closes the list and fills the username.
            mUserChooseBtn.setTag(false);
            ViewUtils.hideView(mLoginUserHistoryContainer);
            HashMap<String, Object> itemInfo = (HashMap<String, Object>) clickView.getTag(R.id.tag_view_data);
            ViewUtils.setTextViewValue(mUsernameEditText, itemInfo.get(Constants.Table.LOGIN_HISTORY.USERNAME.toString()));
            Calendar lastLoginCalendar = (Calendar) itemInfo.get(Constants.Table.LOGIN_HISTORY.LAST_LOGIN_TIME.toString());
            // The cut-off is now minus one month: a last login 20 days ago is after it, so the
            // saved password is filled and the login submitted at once, while one from two months
            // ago fills only the username.
            Calendar compareCalendar = Calendar.getInstance();
            compareCalendar.add(Calendar.MONTH, -1);
            if (lastLoginCalendar.after(compareCalendar)) {
                // Enabled immediately because the debounced watcher would lag 400 ms; the click
                // handler re-checks the fields anyway.
                mSubmitButton.setClickable(true);
                mSubmitButton.setBackgroundResource(R.drawable.main_tone_btn_enabled_bg);
                ViewUtils.setTextViewValue(mPasswordEditText, itemInfo.get(Constants.Table.LOGIN_HISTORY.PASSWORD.toString()));
                mSubmitButton.performClick();
            }
        } else if (clickView.getId() == R.id.action_bar_back) {
            finish();
        }
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // Treated as no data: a missing result or message, or code 0 without data. A non-zero code
        // shows the server's message instead.
        if ((apiResult == null) || (apiResult.actionMessage == null) || ((getAsInt(apiResult.actionMessage.get("code")) == 0) && apiResult.data == null)) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
            return;
        }
        if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
            ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
            return;
        }

        // Gson reads untyped JSON numbers as Double, so fid is put back as an int taken straight
        // from the JSON.
        LinkedHashMap<String, Object> usrInfo = Constants.APP_GSON.fromJson(apiResult.data, LinkedHashMap.class);
        usrInfo.put("fid", apiResult.data.getAsJsonObject().getAsJsonPrimitive("fid").getAsInt());
        /** emp 等对象经 gson 解析为 LinkedTreeMap，转换为 LinkedHashMap **/
        if (usrInfo.get("emp") != null && usrInfo.get("emp") instanceof LinkedTreeMap) {
            // Only emp and its role and department are converted; any other nested object stays a
            // LinkedTreeMap.
            LinkedHashMap<String, Object> emp = new LinkedHashMap<String, Object>((LinkedTreeMap<String, Object>) usrInfo.get("emp"));
            if (emp.get("role") != null && emp.get("role") instanceof LinkedTreeMap) {
                emp.put("role", new LinkedHashMap<String, Object>((LinkedTreeMap<String, Object>) emp.get("role")));
            }
            if (emp.get("department") != null && emp.get("department") instanceof LinkedTreeMap) {
                emp.put("department", new LinkedHashMap<String, Object>((LinkedTreeMap<String, Object>) emp.get("department")));
            }
            usrInfo.put("emp", emp);
        }

		/*修改 用户信息*/
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        // Stored before the history write and finish, so the caller sees the new user when it gets
        // the result.
        application.setLoginUserInfo(usrInfo);

        // History is keyed by the typed username, not by a value from the response.
        String username = mUsernameEditText.getText().toString();

        StringBuilder querySQL = new StringBuilder(500);
        querySQL.append("SELECT COUNT(*) CTN FROM ").append(Constants.Table.LOGIN_HISTORY.getTableName());
        querySQL.append(" WHERE ").append(Constants.Table.LOGIN_HISTORY.USERNAME).append(" = ?");
        // The username is bound as a parameter; moveToNext must succeed before the count column is
        // read.
        Cursor cursor = application.execQuerySQL(querySQL, username);

        boolean isSaved = false;
        if (cursor != null && cursor.moveToNext() && cursor.getInt(cursor.getColumnIndexOrThrow("CTN")) > 0) {
            isSaved = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        /*保存登录信息*/
        querySQL.setLength(0);
        KinggonOnlineMallApplication.ExecSQLInfo execSQLInfo = new KinggonOnlineMallApplication.ExecSQLInfo();
        // A known account gets its time and password refreshed, a new one is inserted. Each
        // parameter array follows its own placeholder order: time, password, username for the
        // update; username, password, time for the insert.
        if (isSaved) {
            querySQL.append("UPDATE ").append(Constants.Table.LOGIN_HISTORY.getTableName()).append(" SET ");
            querySQL.append(Constants.Table.LOGIN_HISTORY.LAST_LOGIN_TIME).append(" = ?, ");
            querySQL.append(Constants.Table.LOGIN_HISTORY.PASSWORD).append(" = ? WHERE ");
            querySQL.append(Constants.Table.LOGIN_HISTORY.USERNAME).append(" = ?");
            execSQLInfo.sql = querySQL.toString();
            execSQLInfo.params = new String[]{Long.toString(System.currentTimeMillis()), mPasswordEditText.getText().toString(), username};
        } else {
            querySQL.append("INSERT INTO ").append(Constants.Table.LOGIN_HISTORY.getTableName()).append("(");
            querySQL.append(Constants.Table.LOGIN_HISTORY.USERNAME).append(", ");
            querySQL.append(Constants.Table.LOGIN_HISTORY.PASSWORD).append(", ");
            querySQL.append(Constants.Table.LOGIN_HISTORY.LAST_LOGIN_TIME).append(") VALUES (?, ?, ?)");
            execSQLInfo.sql = querySQL.toString();
            execSQLInfo.params = new String[]{username, mPasswordEditText.getText().toString(), Long.toString(System.currentTimeMillis())};
        }
        application.orderlyExecWritableSQL(execSQLInfo);
        querySQL.setLength(0);

        // The result code tells the caller that login succeeded.
        setResult(ActivityStartResultCode.LOGIN.resultCode);
        finish();

    }


    @Override
    public void run() {
        // One animation step, posted five times by onLayoutChange. With a field focused it shrinks
        // the padding by one step while the tag is false, and sets it true once below one step: at
        // density 3, 150 becomes 120, 90, 60, 30, 0 px, with the tag true at 0.
        if (mUsernameEditText.isFocused() || mPasswordEditText.isFocused()) {
            if (mLoginMainIconLayout.getTag() != null && !(boolean) mLoginMainIconLayout.getTag()) {
                mEditTextPadding -= mChangeDegrees;
                mLoginMainIconLayout.setPadding(0, mEditTextPadding, 0, mEditTextPadding);
                if (mEditTextPadding < mChangeDegrees) {
                    mLoginMainIconLayout.setTag(true);
                }
            }
        } else {
            // With no field focused it grows the padding while the tag is true, 0 becomes 30 up to
            // 150, and sets it false once above the maximum minus one step (120), which is reached
            // at 150.
            if ((boolean) mLoginMainIconLayout.getTag()) {
                mEditTextPadding += mChangeDegrees;
                mLoginMainIconLayout.setPadding(0, mEditTextPadding, 0, mEditTextPadding);
                if (mEditTextPadding > (mMaxChangeDegrees - mChangeDegrees)) {
                    mLoginMainIconLayout.setTag(false);
                }
            }
        }
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms, as on the first layout, are ignored. A bottom rising by over 100 dp means
        // the keyboard opened: the list is closed, padding starts full and five steps are
        // scheduled 50 ms apart.
        if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > mKeyHeight){
            mUserChooseBtn.setTag(false);
            ViewUtils.hideView(mLoginUserHistoryContainer);
            mEditTextPadding = mMaxChangeDegrees;
            mLoginMainIconLayout.post(this);
            mLoginMainIconLayout.postDelayed(this, 50L);
            mLoginMainIconLayout.postDelayed(this, 100L);
            mLoginMainIconLayout.postDelayed(this, 150L);
            mLoginMainIconLayout.postDelayed(this, 200L);
        }else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > mKeyHeight){
            mUsernameEditText.clearFocus();
            mPasswordEditText.clearFocus();
            mUserChooseBtn.setTag(false);
            ViewUtils.hideView(mLoginUserHistoryContainer);
            mEditTextPadding = 0;
            mLoginMainIconLayout.post(this);
            mLoginMainIconLayout.postDelayed(this, 50L);
            mLoginMainIconLayout.postDelayed(this, 100L);
            mLoginMainIconLayout.postDelayed(this, 150L);
            mLoginMainIconLayout.postDelayed(this, 200L);
        }
    }
}
