/*
 * Builds a card whose body is a RecyclerView, holding the recycler view id, layout manager,
 * adapter, render callback and optional item listeners set through chained setters that return T.
 * When the card renders, onRenderView finds the RecyclerView in the CardLayout, or falls back to a
 * lone RecyclerView child, and hands it to onRenderListView. onRenderListView binds the adapter to
 * the card layout and recycler view, passes it any item listeners, and then calls the render
 * callback. The generic view-render hook inherited from CardProvider is closed off, so rendering
 * can only be customised through the recycler-specific callback.
 */
package com.torsadex.scwsl.card.simple.impl;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.provider.CardProvider;
import com.torsadex.scwsl.card.provider.RecyclerViewCardProvider;
import com.torsadex.scwsl.card.simple.impl.recycler.AbstractRecyclerViewAdapter;
import com.torsadex.scwsl.common.ViewUtils;

/**
 * 简单列卡片提供器实现
 */

public class SimpleRecyclerViewCardProvider<T extends SimpleRecyclerViewCardProvider, RVA extends AbstractRecyclerViewAdapter> extends SimpleCardProvider<T> implements RecyclerViewCardProvider<T, RVA> {
    /**
     * Id looked up inside the card layout by onRenderView; if the lookup finds nothing, a layout
     * whose only child is a RecyclerView is used instead.
     */
    @IdRes
    protected int mRecyclerViewId;
    /**
     * Bound at render time; onRenderListView throws if it is still null, so it must be set before
     * the card renders.
     */
    @NonNull
    protected RVA mAdapter;
    @NonNull
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * Called last in onRenderListView, after the adapter has its layout, recycler view and
     * listeners, and skipped when null.
     */
    @NonNull
    protected RecyclerViewCardProvider.OnRenderRecyclerViewAdapter mRenderRecyclerViewAdapter;
    /**
     * Passed to the adapter only when non-null, so leaving it null keeps whatever click listener
     * the adapter already has.
     */
    @Nullable
    protected RecyclerViewCardProvider.OnItemClickListener mOnItemClickListener;
    @Nullable
    protected RecyclerViewCardProvider.OnItemLongClickListener mOnItemLongClickListener;

    @Override
    public T setRecyclerViewId(@IdRes int recyclerViewId) {
        this.mRecyclerViewId = recyclerViewId;
        // Unchecked cast of this to T lets subclass setters chain while keeping their own type;
        // the other setters return the same way.
        return (T) this;
    }

    @Override
    public int getRecyclerViewId() {
        return mRecyclerViewId;
    }

    @Override
    public T setRecyclerViewLayoutManager(@NonNull RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        return (T) this;
    }

    @Override
    @NonNull
    public RecyclerView.LayoutManager getRecyclerViewLayoutManager() {
        return mLayoutManager;
    }

    @Override
    public T setRecyclerViewAdapter(@NonNull RVA adapter) {
        this.mAdapter = adapter;
        return (T) this;
    }

    @Override
    @NonNull
    public RVA getRecyclerViewAdapter() {
        return mAdapter;
    }

    @Override
    public T setOnRenderRecyclerViewAdapter(@NonNull OnRenderRecyclerViewAdapter<T> onRenderRecyclerViewAdapter) {
        this.mRenderRecyclerViewAdapter = onRenderRecyclerViewAdapter;
        return (T) this;
    }

    @Override
    @NonNull
    public OnRenderRecyclerViewAdapter<T> getOnRenderRecyclerViewAdapter() {
        return mRenderRecyclerViewAdapter;
    }

    @Override
    public T setOnItemClickListener(@NonNull RecyclerViewCardProvider.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return (T) this;
    }

    @Override
    @Nullable
    public RecyclerViewCardProvider.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    @Override
    public T setOnItemLongClickListener(@NonNull RecyclerViewCardProvider.OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
        return (T) this;
    }

    @Override
    @Nullable
    public RecyclerViewCardProvider.OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    /**
     * Final and always throws, so neither callers nor subclasses can route rendering through the
     * generic hook; setOnRenderRecyclerViewAdapter is the only render callback.
     */
    @Override
    public final T setOnRenderViewAdapter(@Nullable CardProvider.OnRenderViewAdapter onRenderViewAdapter) {
        throw new IllegalArgumentException("Please set setOnRenderRecyclerViewAdapter");
    }

    @Override
    @Nullable
    public final CardProvider.OnRenderViewAdapter getOnRenderViewAdapter() {
        // Always null, matching the setter that refuses any value.
        return null;
    }

    /**
     * Final so the lookup order stays fixed, with subclasses customising onRenderListView instead.
     */
    @Override
    protected final void onRenderView(@NonNull CardLayout cardLayout) {
        RecyclerView recyclerView = ViewUtils.getView(cardLayout, mRecyclerViewId, RecyclerView.class);
        // The fallback needs exactly one child: a layout holding a header and a RecyclerView has
        // two children, so without a matching id the method throws.
        if (recyclerView == null && cardLayout.getChildCount() == 1 && cardLayout.getChildAt(0) instanceof RecyclerView) {
            recyclerView = (RecyclerView) cardLayout.getChildAt(0);
        }
        if (recyclerView == null) {
            throw new NullPointerException("not found ViewGroup, please set listViewId");
        }
        onRenderListView(cardLayout, recyclerView);
    }

    protected void onRenderListView(@NonNull CardLayout cardLayout, @NonNull RecyclerView recyclerView) {
        if (mAdapter == null) {
            throw new NullPointerException("RecyclerView.Adapter is null, please set");
        }
        // The layout and recycler view are given to the adapter before the listeners and the
        // callback, so the callback receives a fully wired adapter.
        mAdapter.setCardLayout(cardLayout).setRecyclerView(recyclerView);
        if (mOnItemClickListener != null) {
            //设置点击
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
        if (mOnItemLongClickListener != null) {
            //设置长按点击
            mAdapter.setOnItemLongClickListener(mOnItemLongClickListener);
        }
        // The render callback also receives this provider, so it can read the layout manager and
        // adapter stored here.
        if (mRenderRecyclerViewAdapter != null) {
            mRenderRecyclerViewAdapter.onRenderRecyclerView(this, cardLayout, recyclerView);
        }
    }
}
