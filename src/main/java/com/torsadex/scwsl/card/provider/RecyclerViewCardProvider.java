package com.torsadex.scwsl.card.provider;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torsadex.scwsl.card.CardLayout;

/**
 * Provider for a card that holds a RecyclerView. RVA fixes the adapter type, so
 * getRecyclerViewAdapter returns it without a cast. The layout manager and the item listeners are
 * set separately.
 */
public interface RecyclerViewCardProvider<T extends RecyclerViewCardProvider, RVA extends RecyclerView.Adapter> extends CardProvider<T> {
    /**
     * set RecyclerView adapter
     *
     * @param recyclerViewAdapter recyclerViewAdapter
     * @return This for the builder pattern.
     */
    T setRecyclerViewAdapter(@NonNull RVA recyclerViewAdapter);

    /**
     * get RecyclerView adapter
     *
     * @return RecyclerView adapter
     */
    @NonNull
    RVA getRecyclerViewAdapter();

    /**
     * set RecyclerView id
     *
     * @param recyclerViewId recycler view id
     * @return This for the builder pattern.
     */
    T setRecyclerViewId(@IdRes int recyclerViewId);


    /**
     * get RecyclerView id
     *
     * @return recyclerViewId
     */
    @IdRes
    int getRecyclerViewId();

    /**
     * set item click listener
     *
     * @param onItemClickListener item click listener
     * @return This for the builder pattern.
     */
    T setOnItemClickListener(@NonNull OnItemClickListener onItemClickListener);

    /**
     * get onItemClickListener
     *
     * @return onItemClickListener
     */
    OnItemClickListener getOnItemClickListener();

    /**
     * set item long click listener
     *
     * @param onItemLongClickListener item long click listener
     * @return This for the builder pattern.
     */
    T setOnItemLongClickListener(@NonNull OnItemLongClickListener onItemLongClickListener);

    /**
     * get onItemLongClickListener
     *
     * @return onItemLongClickListener
     */
    OnItemLongClickListener getOnItemLongClickListener();

    /**
     * set layout manager
     *
     * @param recyclerViewLayoutManager RecyclerView.LayoutManager
     * @return This for the builder pattern.
     */
    T setRecyclerViewLayoutManager(@NonNull RecyclerView.LayoutManager recyclerViewLayoutManager);


    /**
     * get layout manager
     *
     * @return RecyclerView.LayoutManager
     */
    @NonNull
    RecyclerView.LayoutManager getRecyclerViewLayoutManager();

    /**
     * OnRender RecyclerView Listener
     *
     * @param onRenderRecyclerViewAdapter onRenderRecyclerViewAdapter
     */
    T setOnRenderRecyclerViewAdapter(@NonNull OnRenderRecyclerViewAdapter<T> onRenderRecyclerViewAdapter);

    /**
     * get OnRenderRecyclerViewAdapter
     *
     * @return OnRenderRecyclerViewAdapter
     */
    @NonNull
    OnRenderRecyclerViewAdapter<T> getOnRenderRecyclerViewAdapter();

    /**
     * On view render listener
     *
     * @param <T> cardProvider
     */
    interface OnRenderRecyclerViewAdapter<T extends RecyclerViewCardProvider> {
        /**
         * on provider render view
         *
         * @param cardProvider current provider
         * @param cardLayout   card dom
         * @param recyclerView recycler view
         */
        void onRenderRecyclerView(@NonNull T cardProvider, @NonNull CardLayout cardLayout, @NonNull RecyclerView recyclerView);
    }

    /**
     * Unlike the list variant, this is not generic, and the container is always passed as a
     * RecyclerView.
     */
    interface OnItemClickListener {
        void onItemClick(@NonNull CardLayout cardLayout, @NonNull RecyclerView listView, @NonNull View view, @NonNull int position);
    }

    /**
     * Long-press counterpart, with the same arguments as the click listener.
     */
    interface OnItemLongClickListener {
        void onItemLongClick(@NonNull CardLayout cardLayout, @NonNull RecyclerView listView, @NonNull View view, @NonNull int position);
    }
}
