package com.torsadex.scwsl.card.provider;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.torsadex.scwsl.card.CardLayout;

/**
 * Provider whose card holds a ListView or another ViewGroup of type V. T is the implementing type,
 * for chaining. The container id, the ListAdapter and the item listeners are configured through
 * it.
 */
public interface ListCardProvider<T extends ListCardProvider, V extends ViewGroup> extends CardProvider<T> {
    /**
     * set ListViewAdapter adapter
     *
     * @param listAdapter ListViewAdapter
     * @return This for the builder pattern.
     */
    T setListViewAdapter(@NonNull ListAdapter listAdapter);

    /**
     * get ListViewAdapter adapter
     *
     * @return ListViewAdapter
     */
    @NonNull
    ListAdapter getListViewAdapter();

    /**
     * set ViewGroup id, ListView or other ViewGroup
     *
     * @param listViewId list view id
     * @return This for the builder pattern.
     */
    T setListViewId(@IdRes int listViewId);


    /**
     * get ViewGroup id, ListView or other ViewGroup
     *
     * @return listViewId
     */
    @IdRes
    int getListViewId();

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
    @Nullable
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
    @Nullable
    OnItemLongClickListener getOnItemLongClickListener();

    /**
     * OnRender ListView Listener
     *
     * @param onRenderListViewAdapter onRenderListViewAdapter
     */
    T setOnRenderListViewAdapter(@NonNull OnRenderListViewAdapter<T, V> onRenderListViewAdapter);

    /**
     * get OnRenderListViewAdapter
     *
     * @return OnRenderListViewAdapter
     */
    @NonNull
    OnRenderListViewAdapter<T, V> getOnRenderListViewAdapter();

    /**
     * On view render listener
     *
     * @param <T> cardProvider
     * @param <V> ListView
     */
    interface OnRenderListViewAdapter<T extends ListCardProvider, V extends ViewGroup> {
        /**
         * on provider render view
         *
         * @param cardProvider current provider
         * @param cardLayout   card dom
         * @param listView     list view
         */
        void onRenderListView(@NonNull T cardProvider, @NonNull CardLayout cardLayout, @NonNull V listView);
    }

    /**
     * Receives the card layout, the container, the clicked item view and its position.
     */
    interface OnItemClickListener<V extends ViewGroup> {
        void onItemClick(@NonNull CardLayout cardLayout, @NonNull V listView, @NonNull View view, @NonNull int position);
    }

    /**
     * Takes the same arguments as the click listener, for long presses.
     */
    interface OnItemLongClickListener<V extends ViewGroup> {
        void onItemLongClick(@NonNull CardLayout cardLayout, @NonNull V listView, @NonNull View view, @NonNull int position);
    }
}
