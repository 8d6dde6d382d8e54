package com.torsadex.scwsl.card.provider;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torsadex.scwsl.card.Card;
import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.action.Action;

import java.util.Observer;

/**
 * T is the implementing type itself, so builder-style methods return it without casts. An
 * implementation renders into a card layout, binds actions by view id and notifies observers when
 * something changes. endConfig hands back the builder so a chain can continue.
 */
public interface CardProvider<T extends CardProvider> {
    /**
     * set context
     *
     * @param context context
     */
    void setContext(@NonNull Context context);

    /**
     * set Card.Builder
     *
     * @param builder CardBuilder
     */
    void setBuilder(Card.Builder builder);

    /**
     * end Card.Builder
     *
     * @return cardBuilder
     */
    Card.Builder endConfig();

    /**
     * add Action
     *
     * @return This for the builder pattern.
     */
    @NonNull
    T addAction(@IdRes int actionViewId, @NonNull Action action);

    /**
     * get Action
     *
     * @param actionViewId domId
     * @return config
     */
    @Nullable
    Action getAction(@IdRes int actionViewId);

    /**
     * get layout id
     *
     * @return layoutId
     */
    @LayoutRes
    int getLayoutId();

    /**
     * set layout id
     *
     * @param layoutId layoutId
     */
    T setLayoutId(@LayoutRes int layoutId);

    /**
     * Notify Observer View Change
     */
    void notifyDataSetChanged();

    /**
     * Notify Observer View Change with update
     *
     * @param data any
     */
    void notifyDataSetChanged(@Nullable Object data);

    /**
     * render view
     *
     * @param cardLayout card dom
     */
    void render(@NonNull CardLayout cardLayout);

    /**
     * add observer
     *
     * @param observer observer
     */
    void addObserver(@NonNull Observer observer);

    /**
     * delete observer
     *
     * @param observer observer
     */
    void deleteObserver(Observer observer);

    /**
     * OnRender View Listener
     *
     * @param onRenderViewListener onRenderViewListener
     */
    T setOnRenderViewAdapter(@NonNull OnRenderViewAdapter<T> onRenderViewListener);

    /**
     * Get Listener
     *
     * @return Listener
     */
    @NonNull
    OnRenderViewAdapter<T> getOnRenderViewAdapter();

    /**
     * Hook run while the provider renders, for filling the views of the card layout.
     */
    interface OnRenderViewAdapter<T extends CardProvider> {
        /**
         * on Provider render view
         *
         * @param cardProvider current Provider
         * @param cardLayout   cardLayout dom
         */
        void onRenderView(@NonNull T cardProvider, @NonNull CardLayout cardLayout);
    }
}
