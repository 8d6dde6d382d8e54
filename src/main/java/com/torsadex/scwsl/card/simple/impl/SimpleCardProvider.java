package com.torsadex.scwsl.card.simple.impl;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.torsadex.scwsl.card.Card;
import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.action.Action;
import com.torsadex.scwsl.card.provider.CardProvider;
import com.torsadex.scwsl.common.ViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

/**
 * Observable, so card views can subscribe and redraw. Actions are kept per view id and bound again
 * on every render.
 */
public class SimpleCardProvider<T extends SimpleCardProvider> extends Observable implements CardProvider<T> {

    // store actions by action view id
    private final HashMap<Integer, Action> mActionMapping = new HashMap<>();
    // store current provider layoutId
    @LayoutRes
    protected int mLayoutId;
    // store onRenderViewListener
    protected OnRenderViewAdapter<T> mRenderViewAdapter;
    // store context
    protected Context mContext;
    // store cardBuilder
    private Card.Builder mBuilder;

    /**
     * set context
     *
     * @param context context
     */
    @Override
    public void setContext(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * set Card.Builder
     *
     * @param builder CardBuilder
     */
    @Override
    public void setBuilder(@NonNull Card.Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * end Card.Builder
     *
     * @return cardBuilder
     */
    @NonNull
    @Override
    public Card.Builder endConfig() {
        // Returns the builder given to setBuilder, or null if none was set.
        return this.mBuilder;
    }

    /**
     * add Action
     *
     * @return This for the builder pattern.
     */
    @NonNull
    @Override
    public T addAction(@IdRes int actionViewId, @NonNull Action action) {
        // Holds one action per view id, so adding again with the same id replaces the earlier one.
        mActionMapping.put(actionViewId, action);
        return (T) this;
    }

    /**
     * get Action
     *
     * @param actionViewId domId
     * @return config
     */
    @Nullable
    @Override
    public Action getAction(@IdRes int actionViewId) {
        return mActionMapping.get(actionViewId);
    }

    /**
     * get layout id
     *
     * @return layoutId
     */
    @Override
    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * Set layout id
     *
     * @param layoutId layoutId
     * @return This for the builder pattern.
     */
    @NonNull
    @Override
    public T setLayoutId(@LayoutRes int layoutId) {
        mLayoutId = layoutId;
        return (T) this;
    }

    /**
     * Notify the observers that the data set changed.
     */
    @Override
    public void notifyDataSetChanged() {
        // Observers receive null as the update argument.
        notifyDataSetChanged(null);
    }

    /**
     * Notify Observer View Change with update
     *
     * @param data any
     */
    @Override
    public void notifyDataSetChanged(@Nullable Object data) {
        // setChanged must come first, because Observable.notifyObservers does nothing while the
        // changed flag is clear.
        setChanged();
        notifyObservers(data);
    }


    /**
     * Renders the view
     *
     * @param cardLayout card dom
     */
    @Override
    public void render(@NonNull CardLayout cardLayout) {
        // render provider view
        onRenderView(cardLayout);

        // Actions are bound after onRenderView, so their listeners, text and colors are applied
        // last. A HashMap is iterated in no fixed order.
        Iterator<Map.Entry<Integer, Action>> iterator = mActionMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Action> config = iterator.next();
            // get action dom
            View actionViewRaw = ViewUtils.getView(cardLayout, config.getKey(), View.class);
            //if action view null skip current loop
            if (actionViewRaw == null) continue;

            Action action = config.getValue();
            // Attached on every render, so the action's setters notify this provider's observers.
            action.setCardProvider(this);
            action.onRender(cardLayout, actionViewRaw);
        }
    }

    /**
     * OnRender View Listener
     *
     * @param onRenderViewListener onRenderViewListener
     * @return This for the builder pattern.
     */
    @NonNull
    @Override
    public T setOnRenderViewAdapter(@NonNull OnRenderViewAdapter<T> onRenderViewListener) {
        this.mRenderViewAdapter = onRenderViewListener;
        return (T) this;
    }

    /**
     * Get Listener
     *
     * @return Listener
     */
    @NonNull
    @Override
    public OnRenderViewAdapter<T> getOnRenderViewAdapter() {
        return mRenderViewAdapter;
    }

    /**
     * on provider render dom
     *
     * @param cardLayout cardLayout
     */
    protected void onRenderView(@NonNull CardLayout cardLayout) {
        // With no adapter set, only the actions are rendered.
        if (this.mRenderViewAdapter != null) {
            this.mRenderViewAdapter.onRenderView((T) this, cardLayout);
        }
    }
}
