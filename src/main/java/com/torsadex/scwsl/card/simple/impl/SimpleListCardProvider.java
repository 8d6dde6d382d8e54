package com.torsadex.scwsl.card.simple.impl;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.provider.ListCardProvider;
import com.torsadex.scwsl.common.ViewUtils;

/**
 * Rendering goes through OnRenderListViewAdapter, and the generic render hook is disabled.
 */
public class SimpleListCardProvider<T extends SimpleListCardProvider, V extends ViewGroup> extends SimpleCardProvider<T> implements ListCardProvider<T, V> {
    /**
     * This default is used until setListViewId is called. When the lookup finds nothing, the
     * single-child fallback applies.
     */
    @IdRes
    protected int mListViewId = View.NO_ID;
    protected ListAdapter mListAdapter;
    protected OnRenderListViewAdapter<T, V> mRenderListViewAdapter;
    protected OnItemLongClickListener mItemLongClickListener;
    protected OnItemClickListener mItemClickListener;

    /**
     * set ListViewAdapter adapter
     *
     * @param listAdapter ListViewAdapter
     * @return This for the builder pattern.
     */
    @Override
    public T setListViewAdapter(@NonNull ListAdapter listAdapter) {
        mListAdapter = listAdapter;
        return (T) this;
    }

    /**
     * get ListViewAdapter adapter
     *
     * @return ListViewAdapter
     */
    @NonNull
    @Override
    public ListAdapter getListViewAdapter() {
        return mListAdapter;
    }

    /**
     * set ViewGroup id, ListView or other ViewGroup
     *
     * @param listViewId list view id
     * @return This for the builder pattern.
     */
    @NonNull
    @Override
    public T setListViewId(@IdRes int listViewId) {
        mListViewId = listViewId;
        return (T) this;
    }

    /**
     * get ViewGroup id, ListView or other ViewGroup
     *
     * @return listViewId
     */
    @IdRes
    @Override
    public int getListViewId() {
        return mListViewId;
    }

    /**
     * set item click listener
     *
     * @param onItemClickListener item click listener
     * @return This for the builder pattern.
     */
    @Override
    public T setOnItemClickListener(@NonNull OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
        return (T) this;
    }

    /**
     * get onItemClickListener
     *
     * @return onItemClickListener
     */
    @Nullable
    @Override
    public OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    /**
     * set item long click listener
     *
     * @param onItemLongClickListener item long click listener
     * @return This for the builder pattern.
     */
    @Override
    public T setOnItemLongClickListener(@NonNull OnItemLongClickListener onItemLongClickListener) {
        this.mItemLongClickListener = onItemLongClickListener;
        return (T) this;
    }

    /**
     * get onItemLongClickListener
     *
     * @return onItemLongClickListener
     */
    @Nullable
    @Override
    public OnItemLongClickListener getOnItemLongClickListener() {
        return mItemLongClickListener;
    }

    /**
     * OnRender ListView Listener
     *
     * @param onRenderListViewAdapter onRenderListViewAdapter
     * @return This for the builder pattern.
     */
    @Override
    public T setOnRenderListViewAdapter(@NonNull OnRenderListViewAdapter<T, V> onRenderListViewAdapter) {
        this.mRenderListViewAdapter = onRenderListViewAdapter;
        return (T) this;
    }

    /**
     * get OnRenderListViewAdapter
     *
     * @return OnRenderListViewAdapter
     */
    @NonNull
    @Override
    public OnRenderListViewAdapter<T, V> getOnRenderListViewAdapter() {
        return mRenderListViewAdapter;
    }


    /**
     * final set OnRenderViewAdapter
     *
     * @param onRenderViewAdapter onRenderViewAdapter
     * @return this
     */
    @Nullable
    @Override
    public final T setOnRenderViewAdapter(@Nullable OnRenderViewAdapter onRenderViewAdapter) {
        // Always throws, so use setOnRenderListViewAdapter instead. Being final, it stops
        // subclasses from re-enabling the base hook.
        throw new IllegalArgumentException("Please set setOnRenderListViewAdapter");
    }

    /**
     * final get OnRenderViewListener
     *
     * @return null
     */
    @Nullable
    @Override
    public final OnRenderViewAdapter getOnRenderViewAdapter() {
        // Always null, because the base render hook is not used.
        return null;
    }

    /**
     * On provider render dom
     *
     * @param cardLayout cardLayout
     */
    @Override
    protected final void onRenderView(@NonNull CardLayout cardLayout) {
        // The cast to V is unchecked, so a view of another type shows up as a ClassCastException
        // only where V is used.
        V listView = (V) ViewUtils.getView(cardLayout, mListViewId);
        // As a fallback, a layout with exactly one child uses that child, whatever its type.
        if (listView == null && cardLayout.getChildCount() == 1) {
            listView = (V) cardLayout.getChildAt(0);
        }

        // When no container is found, the render fails instead of being skipped.
        if (listView == null) {
            throw new NullPointerException("not found ViewGroup, please set listViewId");
        }

        onRenderListView(cardLayout, listView);
    }

    /**
     * provider render list view
     *
     * @param cardLayout card dom
     * @param listView   list view
     */
    protected void onRenderListView(@NonNull CardLayout cardLayout, @NonNull V listView) {
        // A ListAdapter is required. Without one, rendering throws before the render callback
        // runs, even if a callback is set.
        if (mListAdapter == null)
            throw new NullPointerException("ListAdapter is null, please set");

        // The callback receives the container already resolved, so it does not need to look it up
        // again.
        if (this.mRenderListViewAdapter != null) {
            this.mRenderListViewAdapter.onRenderListView((T) this, cardLayout, listView);
        }
    }

}
