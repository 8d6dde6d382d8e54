package com.torsadex.scwsl.card.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.provider.CardProvider;

/**
 * Base for behaviour tied to one view inside a card. A provider attaches itself on each render so
 * that changes made here can be reported back to it.
 */
public abstract class Action {
    protected CardProvider<? extends CardProvider> mProvider;
    protected final Context mContext;

    public Action(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * set Action Provider
     *
     * @param provider Provider
     */
    public void setCardProvider(@NonNull CardProvider<? extends CardProvider> provider) {
        this.mProvider = provider;
    }

    /**
     * get context
     *
     * @return context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * get Action Provider
     *
     * @param <T> Provider
     * @return Provider
     */
    @SuppressWarnings("unchecked")
    public <T extends CardProvider> T getCardProvider() {
        // This cast is unchecked, so asking for the wrong T fails with a ClassCastException at the
        // caller.
        return (T) mProvider;
    }

    /**
     * notify Provider
     */
    public void notifyActionChanged() {
        // Before the first render no provider is attached, so changes made then notify no one.
        if (this.mProvider != null) {
            this.mProvider.notifyDataSetChanged();
        }
    }

    /**
     * render view
     *
     * @param cardLayout current card layout
     * @param clickView  action click dom
     */
    public abstract void onRender(@NonNull CardLayout cardLayout, @NonNull View clickView);
}
