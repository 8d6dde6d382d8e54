/*
 * Shows the signed-in user's page, made of a collapsing app bar whose collapsed title is the
 * user's display name and rows that each open a screen for a result. onCreateView binds the views,
 * sizes the header and computes the title threshold. onActivityCreated wires the row clicks and
 * reads the name from the application's login map. onOffsetChanged then shows or hides the title
 * as the bar scrolls. The host must implement OnSignOutListener, which is called when the account
 * screen reports a sign-out.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.address.AddressManagerActivity;
import com.torsadex.kinggon.online.mall.activity.my.AccountInfoActivity;
import com.torsadex.kinggon.online.mall.activity.my.ContactUsActivity;
import com.torsadex.kinggon.online.mall.activity.my.LoginActivity;
import com.torsadex.kinggon.online.mall.activity.my.RightsAndInterestsActivity;
import com.torsadex.kinggon.online.mall.activity.my.ScrollingIntegralActivity;
import com.torsadex.kinggon.online.mall.activity.order.MyOrderListActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.scwsl.common.ViewUtils;

import java.util.Map;

public class TabMyFragment extends Fragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private Toolbar mToolbar;
    private LinearLayout mMyInfoContainer;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private String mTitleText;
    /**
     * Scroll distance in pixels past which the collapsed title appears. The 100 is replaced in
     * onCreateView before the listener can receive any offset.
     */
    private int mMaxDistTitleText = 100;
    private OnSignOutListener mSignOutListener;

    /**
     * AppBarLayout reports 0 when fully expanded and more negative values as it collapses. With a
     * threshold of 139, an offset of -140 shows the name and -139 clears it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset < -mMaxDistTitleText) {
            mCollapsingToolbarLayout.setTitle(mTitleText);
        } else {
            mCollapsingToolbarLayout.setTitle("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View coreView = inflater.inflate(R.layout.fragment_tab_my, container, false);
        mToolbar = ViewUtils.getView(coreView, R.id.toolbar);
        mAppBarLayout = ViewUtils.getView(coreView, R.id.app_bar_layout);
        mMyInfoContainer = ViewUtils.getView(coreView, R.id.my_info_container);
        mCollapsingToolbarLayout = ViewUtils.getView(coreView, R.id.collapsing_toolbar);
        View titleBarLayout = ViewUtils.getView(coreView, R.id.my_title_bar_layout);
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) titleBarLayout.getLayoutParams();
        // The header is a quarter of the height ViewUtils.getHeight gives for the activity, but
        // never less than the scrolling action bar dimension. For example, 1920 / 4 = 480 wins
        // over a 200 dimension, while 640 / 4 = 160 falls back to 200.
        layoutParams.height = Math.max(ViewUtils.getHeight(getActivity()) / 4, (int) getResources().getDimension(R.dimen.activity_action_bar_scrolling_height));
        mAppBarLayout.addOnOffsetChangedListener(this);
        int toolbarHeight = ViewUtils.getViewHeight(mToolbar);
        int actionBarHeight = (int) getResources().getDimension(R.dimen.activity_action_bar_scrolling_height);
        // The threshold is the scrolling bar dimension minus 110% of the toolbar height, in
        // integer math. A 200 dimension and a 56 toolbar give 616 / 10 = 61, so the title appears
        // after 139 pixels of scroll.
        mMaxDistTitleText = actionBarHeight - toolbarHeight*11/10;
        mCollapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER);
        mCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.TitleBarMainWords);
        return coreView;
    }

    /**
     * This is the only place mSignOutListener is set, and onActivityResult calls it with no null
     * check. A host that does not implement the interface therefore fails here, at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnSignOutListener){
            mSignOutListener =  (OnSignOutListener) context;
        }else {
            throw new RuntimeException(context.getClass().getName() + " mast by implements OnSignOutListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows are looked up inside mMyInfoContainer, so these ids must sit under
        // my_info_container. All seven rows route to onClick.
        ViewUtils.getView(mMyInfoContainer, R.id.my_order_layout).setOnClickListener(this);
        ViewUtils.getView(mMyInfoContainer, R.id.my_integral_layout).setOnClickListener(this);
        ViewUtils.getView(mMyInfoContainer, R.id.my_contact_us_layout).setOnClickListener(this);
        ViewUtils.getView(mMyInfoContainer, R.id.my_info_center_layout).setOnClickListener(this);
        ViewUtils.getView(mMyInfoContainer, R.id.my_account_info_layout).setOnClickListener(this);
        ViewUtils.getView(mMyInfoContainer, R.id.my_receipt_address_layout).setOnClickListener(this);
        ViewUtils.getView(mMyInfoContainer, R.id.my_rights_and_interests_layout).setOnClickListener(this);

        // The name falls back from fname to fappuser to ftelephone, then to an empty string so
        // toString never sees null. A map holding only ftelephone shows the phone number as both
        // the header text and the collapsed title.
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        Map userInfo = application.getLoginUserInfo();
        Object showName = userInfo.get("fname");
        if (showName == null) {
            showName = userInfo.get("fappuser");
        }
        if (showName == null) {
            showName = userInfo.get("ftelephone");
        }
        if (showName == null) {
            showName = "";
        }
        mTitleText = showName.toString();
        ViewUtils.setTextViewValue(mAppBarLayout, R.id.my_head_portrait_text_view, mTitleText);
    }

    @Override
    public void onClick(View clickView) {
        // Each branch starts a screen with its own request code. Only ACCOUNT_INFO is acted on in
        // onActivityResult; the other codes just reach super.
        int id = clickView.getId();
        Activity activity  = getActivity();
        if (id == R.id.my_head_portrait_image_view || id == R.id.my_head_portrait_text_view) {
            startActivityForResult(new Intent(activity, LoginActivity.class), ActivityStartResultCode.LOGIN.requestCode);
        } else if (id == R.id.my_rights_and_interests_layout) {
            //权益
            startActivityForResult(new Intent(activity, RightsAndInterestsActivity.class), ActivityStartResultCode.MY_RIGHTS_AND_INTERESTS.requestCode);
        } else if (id == R.id.my_order_layout) {
            //我的订单
            startActivityForResult(new Intent(activity, MyOrderListActivity.class), ActivityStartResultCode.MY_ORDER.requestCode);
        } else if (id == R.id.my_integral_layout) {
            //积分
            startActivityForResult(new Intent(activity, ScrollingIntegralActivity.class), ActivityStartResultCode.MY_INTEGRAL.requestCode);
        } else if (id == R.id.my_info_center_layout) {
            //消息中心
        } else if (id == R.id.my_account_info_layout) {
            //账户信息
            startActivityForResult(new Intent(activity, AccountInfoActivity.class), ActivityStartResultCode.ACCOUNT_INFO.requestCode);
        } else if (id == R.id.my_receipt_address_layout) {
            //收货地址
            startActivityForResult(new Intent(activity, AddressManagerActivity.class), ActivityStartResultCode.MY_RECEIPT_ADDRESS.requestCode);
        } else if (id == R.id.my_contact_us_layout) {
            //联系我们
            startActivityForResult(new Intent(activity, ContactUsActivity.class), ActivityStartResultCode.MY_CONTACT_US.requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AccountInfoActivity sets ACCOUNT_INFO.resultCode after clearing the login info, so both
        // codes must match before the host is told to sign out.
        if (requestCode == ActivityStartResultCode.ACCOUNT_INFO.requestCode && resultCode == ActivityStartResultCode.ACCOUNT_INFO.resultCode) {
            mSignOutListener.onSignOut();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public interface OnSignOutListener{
        void onSignOut();
    }
}
