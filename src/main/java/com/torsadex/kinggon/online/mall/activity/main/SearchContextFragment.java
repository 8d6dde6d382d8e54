/*
 * Shows the page that comes before a search: a tag cloud and a hot-search card list, both inflated
 * from fragment_search_context. The host activity must implement OnSearchListener, because
 * onAttach stores the context as the listener and throws if it does not. Clicking a tag passes the
 * adapter item at that position to onSearch, and SearchActivity runs that search. Each time the
 * fragment resumes, it calls the two query methods and then sets the tag click listener.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.common.ViewUtils;
import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;

/**
 * 搜索Fragment
 */
public class SearchContextFragment extends Fragment implements TagCloudLayout.TagItemClickListener {
    /**
     * 搜索事件监听器
     */
    public interface OnSearchListener {
        /**
         * 搜索事件实现
         *
         * @param text 搜索文本
         */
        void onSearch(String text);
    }

    /**
     * 搜索事件监听器
     */
    private OnSearchListener mListener;
    /**
     * 搜索标签流
     */
    private TagCloudLayout mTagCloudLayout;
    /**
     * 热搜列表
     */
    private CardRecyclerView mCardRecyclerView;

    /**
     * TAG组件适配器
     */
    private TagBaseAdapter mTagBaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_context, container, false);
        // The views are kept in fields because onResume uses the tag cloud after onCreateView has
        // returned.
        mTagCloudLayout = ViewUtils.getView(view, R.id.tagCloudContainer);
        mCardRecyclerView = ViewUtils.getView(view, R.id.cardRecyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 查询最热搜索关键字列表
         */
        queryHotSearch();
        /**
         * 查询最近的搜索关键字
         */
        querySearchHistory();
        // The listener is attached on every resume, after the two queries have run.
        mTagCloudLayout.setItemClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking the host at attach time makes a host without the interface fail as soon as the
        // fragment is added, not on the first tag click.
        if (context instanceof OnSearchListener) {
            this.mListener = (OnSearchListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSearchListener");
        }
    }

    /**
     * 查询搜索历史
     */
    private void querySearchHistory() {
    }

    /**
     * 查询热门搜索
     */
    private void queryHotSearch() {
    }

    @Override
    public void itemClick(int position) {
        // The tag's text at the clicked position is used as the search keyword.
        mListener.onSearch(mTagBaseAdapter.getItem(position));
    }
}
