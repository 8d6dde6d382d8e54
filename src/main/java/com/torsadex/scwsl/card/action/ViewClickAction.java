package com.torsadex.scwsl.card.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.R;

/**
 * Binds itself as the click listener of the action view and passes the owning card layout on to
 * the user listener.
 */
public class ViewClickAction<T extends ViewClickAction> extends Action implements View.OnClickListener {
    @Nullable
    protected OnClickListener mListener;

    public ViewClickAction(@NonNull Context context) {
        super(context);
    }

    /**
     * view click
     *
     * @param clickView view
     */
    @Override
    public void onClick(View clickView) {
        // The listener is read at click time, so one set after render still takes effect. A view
        // that was never rendered has no layout tag and yields null.
        if (mListener != null) {
            // get card layout
            mListener.onClick((CardLayout) clickView.getTag(R.id.tag_diligent_widget_card_layout), clickView);
        }
    }


    /**
     * render view
     *
     * @param cardLayout current card layout
     * @param clickView  action click dom
     */
    @Override
    public void onRender(@NonNull CardLayout cardLayout, @NonNull View clickView) {
        // The layout is stored as a view tag because onClick only receives the view. Rendering the
        // same view with another layout replaces the tag.
        if (clickView != null) {
            //set card tag
            clickView.setTag(R.id.tag_diligent_widget_card_layout, cardLayout);
            //set dom click
            clickView.setOnClickListener(this);
        }
    }

    /**
     * action item click listener
     *
     * @return listener event
     */
    @Nullable
    public OnClickListener getOnClickListener() {
        return mListener;
    }

    /**
     * Set action item click listener
     *
     * @param onClickListener item click listener
     * @return This for the builder pattern.
     */
    @NonNull
    public T setOnClickListener(@Nullable OnClickListener onClickListener) {
        mListener = onClickListener;
        notifyActionChanged();
        return (T) this;
    }

    /**
     * Item click listener
     */
    public interface OnClickListener {
        void onClick(@NonNull CardLayout cardLayout, @NonNull View view);
    }
}
