/*
 * Runs the main screen, where three tab buttons (my, home and basket) swap a fragment into the
 * container, tagged with the tab's name. Each button's view tag holds that name, which also builds
 * the names of its icons, "main_menu_<tag>_selected" and "main_menu_<tag>_unselect". onClick
 * highlights the new button, dims the old one and replaces the fragment, putting the previous tab
 * on the back stack. onBackStackChanged then matches the highlight to the top fragment after a
 * pop. Sign-in and sign-out rebuild the my or basket tab, and getInstanceByCode chooses the
 * logged-in or logged-out fragment from the stored user info.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.scwsl.common.ViewUtils;

import java.util.List;

/**
 * 主Tab页处理
 */
public class TabMainActivity extends BaseActivity implements View.OnClickListener
        , FragmentManager.OnBackStackChangedListener, TabMyUnloginFragment.OnSignInListener
        , TabMyFragment.OnSignOutListener {
    /**
     * 切换到“我的”Tabl页标识
     */
    public static final String TAB_MY = "my";

    /**
     * 切换到“首页”Tabl页标识
     */
    public static final String TAB_HOME = "home";

    /**
     * 切换到“购物车”Tabl页标识
     */
    public static final String TAB_BASKET = "basket";

    /**
     * 切换到指定Tabl参数标识
     */
    public static final String TAB_SELECTED = "selectedTab";

    /**
     * 我的按钮视图
     */
    private View mMyButton;

    /**
     * 首页按钮视图
     */
    private View mHomeButton;

    /**
     * 购物车按钮视图
     */
    private View mBasketButton;

    /**
     * 用户最后一次点击的Tab按钮
     */
    private View mLastSelectButton;

    /**
     * 是否第二次按键事件
     */
    private boolean mBackPressed = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);

        mMyButton = ViewUtils.getView(this, R.id.main_tab_my_button);
        mBasketButton = ViewUtils.getView(this, R.id.main_tab_basket_button);
        mHomeButton = ViewUtils.getView(this, R.id.main_tab_home_button);

        // These tags double as fragment tags and as parts of the icon resource names, so they must
        // match the tab constants.
        mMyButton.setTag(TAB_MY);
        mHomeButton.setTag(TAB_HOME);
        mBasketButton.setTag(TAB_BASKET);

        mMyButton.setOnClickListener(this);
        mHomeButton.setOnClickListener(this);
        mBasketButton.setOnClickListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        String selectedTab = getIntent().getStringExtra(TAB_SELECTED);
        // A missing extra or any value other than basket or my falls back to home.
        if(TextUtils.isEmpty(selectedTab) || (!TAB_BASKET.equals(selectedTab) && !TAB_MY.equals(selectedTab))){
            selectedTab = TAB_HOME;
        }

        if(TAB_BASKET.equals(selectedTab)){
            // mLastSelectButton is still null here, so the first tab is shown without adding a
            // back stack entry.
            onClick(mBasketButton);
        }else if(TAB_MY.equals(selectedTab)){
            onClick(mMyButton);
        }else if(TAB_HOME.equals((selectedTab))) {
            onClick(mHomeButton);
        }
    }

    /**
     * 导航堆栈改变事件
     */
    @Override
    public void onBackStackChanged() {
        List<Fragment> listFragment = getSupportFragmentManager().getFragments();
        if (listFragment == null || listFragment.isEmpty()) return;
        Fragment fragment = null;
        // The scan starts from the end and skips null slots; the last non-null fragment is treated
        // as the one on screen.
        for (int iPos = listFragment.size() - 1; iPos >= 0; iPos--) {
            fragment = listFragment.get(iPos);
            if (fragment != null) {
                break;
            }
        }
        if (fragment == null) return;
        String tagName = fragment.getTag();
        // When the top fragment differs from the highlighted button, for example after back moves
        // from basket to home, all three buttons are dimmed before one is highlighted again.
        if (mLastSelectButton == null || !mLastSelectButton.getTag().toString().equals(tagName)) {
            /**
             * 不是选中状态，,需要把所有按钮重置成未选中
             */
            ViewUtils.setTextViewColorStateList(mMyButton, R.id.text_view, R.color.colorMainWords);
            ViewUtils.setImageView(mMyButton, R.id.image_view, ViewUtils.getIdentifier(this, "main_menu_" + mMyButton.getTag() + "_unselect", "mipmap", getPackageName()));
            ViewUtils.setTextViewColorStateList(mHomeButton, R.id.text_view, R.color.colorMainWords);
            ViewUtils.setImageView(mHomeButton, R.id.image_view, ViewUtils.getIdentifier(this, "main_menu_" + mHomeButton.getTag() + "_unselect", "mipmap", getPackageName()));
            ViewUtils.setTextViewColorStateList(mBasketButton, R.id.text_view, R.color.colorMainWords);
            ViewUtils.setImageView(mBasketButton, R.id.image_view, ViewUtils.getIdentifier(this, "main_menu_" + mBasketButton.getTag() + "_unselect", "mipmap", getPackageName()));
        }
        // A tag that matches no tab leaves mLastSelectButton as it was.
        if(TAB_BASKET.equals(tagName)){
            mLastSelectButton = mBasketButton;
        }else if(TAB_MY.equals(tagName)){
            mLastSelectButton = mMyButton;
        }else if(TAB_HOME.equals(tagName)){
            mLastSelectButton = mHomeButton;
        }

        ViewUtils.setTextViewColorStateList(mLastSelectButton, R.id.text_view, R.color.colorMainTone);
        ViewUtils.setImageView(mLastSelectButton, R.id.image_view, ViewUtils.getIdentifier(this, "main_menu_" + mLastSelectButton.getTag() + "_selected", "mipmap", getPackageName()));
    }

    /**
     * 屏蔽退出系统,Android后退键事件系统，改为需要用户再按一次才能退出系统
     */
    @Override
    public void onBackPressed() {
        // On the my or basket tab, back follows the normal behaviour and pops the previous tab
        // from the back stack.
        if (mLastSelectButton != null && !TAB_HOME.equals(mLastSelectButton.getTag().toString())) {
            super.onBackPressed();
        } else {
            if (mBackPressed) {
                finish();
            } else {
                // The first press only sets the flag, which is cleared after 3000 milliseconds; a
                // second press inside that window finishes the activity.
                mBackPressed = true;
                mHomeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBackPressed = false;
                    }
                }, 3000);
                ViewUtils.makeText(this, getString(R.string.message_exit_application), getString(R.string.app_name));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A click on the button that is already selected changes nothing.
        if((view == mMyButton || view == mBasketButton || view == mHomeButton) && view != mLastSelectButton){
            ViewUtils.setTextViewColorStateList(view, R.id.text_view, R.color.colorMainTone);
            ViewUtils.setImageView(view, R.id.image_view, ViewUtils.getIdentifier(this, "main_menu_" + view.getTag() + "_selected", "mipmap", getPackageName()));

            String currentTag = view.getTag().toString();
            String lastTag = null;
            if(mLastSelectButton != null) {
                lastTag = mLastSelectButton.getTag().toString();
                ViewUtils.setTextViewColorStateList(mLastSelectButton, R.id.text_view, R.color.colorMainWords);
                ViewUtils.setImageView(mLastSelectButton, R.id.image_view, ViewUtils.getIdentifier(this, "main_menu_" + mLastSelectButton.getTag() + "_unselect", "mipmap", getPackageName()));
            }
            mLastSelectButton = view;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, getInstanceByCode(currentTag), currentTag);
            // Each switch after the first adds a back stack entry named for the tab being left.
            // For example, home to basket to my leaves two entries, and back from my returns to
            // basket.
            if(!TextUtils.isEmpty(lastTag)) transaction.addToBackStack(lastTag);
            transaction.commit();
        }
    }

    @Override
    public void onSignIn(final int typeResId) {
        // Pops back to the previous tab first. The click is posted so it runs after that pop, and
        // it then rebuilds the tab for the new login state. A tab the activity opened on has no
        // previous tab: it is rebuilt in place.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        } else {
            // Clearing the selection lets the posted click pass the check in onClick, so the
            // current tab is built again.
            mLastSelectButton = null;
        }
        mMyButton.post(new Runnable() {
            @Override
            public void run() {
                // The basket's logged-out type reopens the basket tab; any other type reopens the
                // my tab.
                if(R.string.tab_basket_unlogin_detail == typeResId){
                    mBasketButton.performClick();
                }else{
                    mMyButton.performClick();
                }
            }
        });
    }

    @Override
    public void onSignOut() {
        // Sign-out reuses the sign-in flow with the my tab's type, which rebuilds the my tab in
        // its logged-out form.
        onSignIn(R.string.tab_my_unlogin_detail);
    }

    /**
     * 根据模块标识获取模块Fragment
     * @param code 指定模块标识
     * @return 模块Fragment
     */
    private Fragment getInstanceByCode(String code){
        // An unknown code returns null.
        Fragment fragment = null;
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        switch (code){
            case TAB_MY:
                // A user counts as logged in only if the user info exists and has a non-null
                // "fid"; otherwise the tab gets a logged-out fragment with that tab's type and
                // title.
                if(application.getLoginUserInfo() == null || application.getLoginUserInfo().get("fid") == null){
                    fragment = new TabMyUnloginFragment().setTypeStringRes(R.string.tab_my_unlogin_detail).setTitleStringRes(R.string.main_tab_my);
                }else{
                    fragment = new TabMyFragment();
                }
                break;
            case TAB_HOME:
                fragment = new TabHomeFragment();
                break;
            case TAB_BASKET:
                if(application.getLoginUserInfo() == null || application.getLoginUserInfo().get("fid") == null){
                    fragment = new TabMyUnloginFragment().setTypeStringRes(R.string.tab_basket_unlogin_detail).setTitleStringRes(R.string.main_tab_basket);
                }else{
                    fragment = new TabBasketFragment();
                }
                break;
        }
        return fragment;
    }
}
