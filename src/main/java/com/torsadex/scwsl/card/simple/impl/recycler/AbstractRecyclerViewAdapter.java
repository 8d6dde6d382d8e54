/*
 * A base for list adapters placed inside a card. It holds the CardLayout, the RecyclerView it is
 * attached to, and optional click and long-click listeners for subclasses. Every setter returns
 * this for chaining.
 */
package com.torsadex.scwsl.card.simple.impl.recycler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.provider.RecyclerViewCardProvider;

/**
 * SimpleRecyclerViewCardProvider使用的列表适配器：持有所在卡牌、列表与单项点击接口，子类实现列表项
 */
public abstract class AbstractRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected CardLayout mCardLayout;
    protected RecyclerView mRecyclerView;
    /**
     * The listeners may be null, so subclasses must check them before calling.
     */
    @Nullable
    protected RecyclerViewCardProvider.OnItemClickListener mOnItemClickListener;
    @Nullable
    protected RecyclerViewCardProvider.OnItemLongClickListener mOnItemLongClickListener;

    public AbstractRecyclerViewAdapter<VH> setCardLayout(@NonNull CardLayout cardLayout) {
        mCardLayout = cardLayout;
        return this;
    }

    /**
     * 设置所在列表，并把本适配器设置到列表上
     */
    public AbstractRecyclerViewAdapter<VH> setRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // An identity check skips setAdapter when the list already uses this adapter.
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
        return this;
    }

    public AbstractRecyclerViewAdapter<VH> setOnItemClickListener(@NonNull RecyclerViewCardProvider.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public AbstractRecyclerViewAdapter<VH> setOnItemLongClickListener(@NonNull RecyclerViewCardProvider.OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
        return this;
    }
}
