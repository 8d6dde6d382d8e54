/*
 * Shows a placeholder for a signed-out user: a title, a detail line and a login button that opens
 * LoginActivity for a result. The chained setters swap the title and detail strings and must run
 * before onCreateView, where both resources are applied. A successful login is reported to the
 * host's OnSignInListener together with the detail string resource.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.my.LoginActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.scwsl.common.ViewUtils;

public class TabMyUnloginFragment extends Fragment implements View.OnClickListener {

    private Button mLoginButton;
    private OnSignInListener mLoginListener;
    private LinearLayout mToLoginLayout;
    private
    @StringRes
    int mTitleStringRes;
    private
    @StringRes
    int mTypeStringRes;

    /**
     * These defaults apply when neither setter is called.
     */
    public TabMyUnloginFragment() {
        mTitleStringRes = R.string.main_tab_my;
        mTypeStringRes = R.string.tab_my_unlogin_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View coreView = inflater.inflate(R.layout.fragment_tab_my_unlogin, container, false);
        mLoginButton = ViewUtils.getView(coreView, R.id.login_button);
        mToLoginLayout = ViewUtils.getView(coreView, R.id.to_login_layout);
        mLoginButton.setOnClickListener(this);
        ViewUtils.setTextViewValue(coreView, R.id.detail_text_view, mTypeStringRes);
        ViewUtils.setTextViewValue(coreView, R.id.action_bar_title_text_view, mTitleStringRes);
        return coreView;
    }

    public TabMyUnloginFragment setTypeStringRes(@StringRes int typeStringRes) {
        mTypeStringRes = typeStringRes;
        return this;
    }

    public TabMyUnloginFragment setTitleStringRes(@StringRes int titleStringRes) {
        mTitleStringRes = titleStringRes;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The minimum height is 90% of the activity height left after three action bar heights, in
        // integer pixels. For example, 1920 - 3 * 56 = 1752, times 9 is 15768, and divided by 10
        // gives 1576.
        int height = (int) (ViewUtils.getHeight(getActivity()) - getResources().getDimension(R.dimen.activity_action_bar_height) * 3);
        height *= 9;
        height /= 10;
        mToLoginLayout.setMinimumHeight(height);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onActivityResult relies on this listener being set, so a host without the interface
        // throws at attach time.
        if (context instanceof OnSignInListener) {
            mLoginListener = (OnSignInListener) context;
        } else {
            throw new RuntimeException(context.getClass().getName() + " mast by implements OnSignInListener");
        }
    }

    @Override
    public void onClick(View clickView) {
        if (clickView == mLoginButton) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), ActivityStartResultCode.LOGIN.requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a LOGIN request that returns LOGIN.resultCode counts as a sign-in. The detail
        // resource set through setTypeStringRes is passed as the argument.
        if (requestCode == ActivityStartResultCode.LOGIN.requestCode && resultCode == ActivityStartResultCode.LOGIN.resultCode) {
            mLoginListener.onSignIn(mTypeStringRes);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnSignInListener {
        void onSignIn(@StringRes int res);
    }

}
