/*
 * Runs the search screen: an action-bar text box with back and search buttons, over a container
 * that starts with SearchContextFragment. A search can start from the right-hand button or from
 * the fragment's onSearch callback. Both paths go through queryGoods, which hides the keyboard and
 * takes focus from the box. The first search swaps a tagged SearchListFragment into the container,
 * and later searches find that same fragment by its tag. Each search asks the list fragment for
 * the first page of the box's text.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.scwsl.common.ViewUtils;

/**
 * 搜索界面处理
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchContextFragment.OnSearchListener {
    /**
     * 搜索输入文本
     */
    private EditText mSearchText;
    /**
     * 商品列表标签
     */
    private final String TAG_FRAGMENT_SEARCT_LIST = "TAG_FRAGMENT_SEARCT_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSearchText = ViewUtils.getView(this, R.id.action_bar_search_edit_text);
        // Tapping the edit text or the box around it takes the same branch in onClick, which gives
        // focus back to the text box.
        mSearchText.setOnClickListener(this);
        ViewUtils.getView(this, R.id.action_bar_search_box).setOnClickListener(this);
        ViewUtils.getView(this, R.id.action_bar_back).setOnClickListener(this);
        ViewUtils.getView(this, R.id.action_bar_right).setOnClickListener(this);
        // The container starts with the context fragment; queryGoods later replaces it with the
        // results list.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new SearchContextFragment());
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
            case R.id.action_bar_search_box:
            case R.id.action_bar_search_edit_text:
                // Focus has to be turned back on because queryGoods turns it off; requestFocus has
                // no effect on a view that cannot take focus.
                mSearchText.setFocusable(true);
                mSearchText.setFocusableInTouchMode(true);
                mSearchText.requestFocus();
                ViewUtils.showInputMethod(mSearchText);
                // The cursor moves to the end of any existing text so the user can keep typing; an
                // empty box is left as it is.
                if (!TextUtils.isEmpty(mSearchText.getText()))
                    mSearchText.setSelection(mSearchText.getText().length());
                break;
            case R.id.action_bar_right:
                queryGoods();
                break;
        }
    }

    /**
     * 搜索查询回调
     *
     * @param text 查询关键字
     */
    @Override
    public void onSearch(String text) {
        // The chosen keyword is written into the box first because queryGoods reads the search
        // text from the box, not from this argument.
        mSearchText.setText(text);
        queryGoods();
    }

    /**
     * 根据关键字调用API查询商品列表数据
     */
    private void queryGoods() {
        mSearchText.setFocusable(false);
        mSearchText.setFocusableInTouchMode(false);
        ViewUtils.hideInputMethod(mSearchText);
        // The tag lookup lets repeated searches reuse the list fragment instead of stacking new
        // ones.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCT_LIST);
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new SearchListFragment();
            transaction.replace(R.id.container, fragment, TAG_FRAGMENT_SEARCT_LIST);
            // The commit is asynchronous, so searchText below can run before the new fragment is
            // attached; SearchListFragment keeps the text and replays it from onAttach in that
            // case.
            transaction.commit();
        }
        ((SearchListFragment) fragment).searchText(ViewUtils.getTextViewValue(mSearchText), true);
    }
}
