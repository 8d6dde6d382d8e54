package com.torsadex.scwsl.card.simple.impl;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.R;
import com.torsadex.scwsl.common.ViewUtils;

@SuppressWarnings("unchecked")
public class AndroidCardViewProvider<T extends AndroidCardViewProvider> extends SimpleCardProvider<T> {
    /**
     * This default is used until setCardViewId is called. If the lookup with it finds no CardView,
     * the fallback in onRenderView applies.
     */
    @IdRes
    protected int mCardViewId = View.NO_ID;

    protected OnRenderCardViewAdapter<T> mListener;

    /**
     * get AndroidCardViewProvider cardView id
     *
     * @return cardView id
     */
    @IdRes
    public int getCardViewId() {
        return mCardViewId;
    }

    /**
     * Set cardView id, must be a child of the card layout
     *
     * @param cardViewId cardView
     * @return This for the builder pattern.
     */
    @NonNull
    public T setCardViewId(@IdRes int cardViewId) {
        this.mCardViewId = cardViewId;
        return (T) this;
    }

    /**
     * final set onRenderViewListener
     *
     * @param onRenderViewAdapter onRenderViewAdapter
     * @return this
     */
    @Nullable
    @Override
    @Deprecated
    public final T setOnRenderViewAdapter(@Nullable OnRenderViewAdapter onRenderViewAdapter) {
        // Always throws, because this provider renders through OnRenderCardViewAdapter. Being
        // final, it stops subclasses from restoring the base hook.
        throw new IllegalArgumentException("Please set OnRenderCardViewListener");
    }

    /**
     * final get OnRenderViewListener
     *
     * @return null
     */
    @Nullable
    @Override
    @Deprecated
    public final OnRenderViewAdapter getOnRenderViewAdapter() {
        // Always null, since the base render hook is not used here.
        return null;
    }

    /**
     * OnRender CardView Listener
     *
     * @param onRenderCardViewListener onRenderCardViewListener
     * @return This for the builder pattern.
     */
    @NonNull
    public T setOnRenderCardViewAdapter(@NonNull OnRenderCardViewAdapter<T> onRenderCardViewListener) {
        this.mListener = onRenderCardViewListener;
        return (T) this;
    }

    /**
     * GetOnRenderViewListener
     *
     * @return mListener
     */
    @NonNull
    public OnRenderCardViewAdapter<T> getOnRenderCardViewListener() {
        return mListener;
    }

    /**
     * On provider render view
     *
     * @param cardLayout card dom
     */
    @Override
    protected final void onRenderView(@NonNull CardLayout cardLayout) {
        // Looks the view up by id first. As a fallback, only a layout whose sole child is a
        // CardView is accepted.
        CardView cardView = ViewUtils.getView(cardLayout, mCardViewId, CardView.class);
        if (cardView == null && cardLayout.getChildCount() == 1 && cardLayout.getChildAt(0) instanceof CardView) {
            cardView = (CardView) cardLayout.getChildAt(0);
        }

        // When no CardView is found either way, rendering fails instead of being skipped.
        if (cardView == null) {
            throw new NullPointerException("not found CardView, please set cardViewId");
        }

        onRenderCardView(cardLayout, cardView);
    }

    /**
     * provider render card
     *
     * @param cardLayout card dom
     * @param cardView   cardView
     */
    protected void onRenderCardView(@NonNull CardLayout cardLayout, @NonNull CardView cardView) {
        // With no adapter set, only the card's actions are bound.
        if (mListener != null) {
            this.mListener.onRenderCardView((T) this, cardLayout, cardView);
        }
    }

    /**
     * renderCard view
     *
     * @param <T> cardProvider
     */
    public interface OnRenderCardViewAdapter<T extends AndroidCardViewProvider> {
        void onRenderCardView(@NonNull T cardProvider, @NonNull CardLayout cardLayout, @NonNull CardView cardView);
    }
}
