/*
 * Renders a list card's items into a LinearLayoutCompat without recycling: each render clears the
 * container and asks the ListAdapter for a new view at every position. State travels through view
 * tags, with the container holding the card layout and provider, and each child holding its
 * position and the container. One instance of this class serves as the click and long-click
 * listener for every child and reads those tags back to reach the provider's item listeners. A
 * DataSetObserver registered on the adapter re-renders the whole container on each data change.
 */
package com.torsadex.scwsl.card.simple.impl.list;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ListAdapter;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.provider.ListCardProvider;
import com.torsadex.scwsl.card.simple.impl.R;
import com.torsadex.scwsl.card.simple.impl.SimpleListCardProvider;

/**
 * 默认使用的LinearLayoutCompat 渲染适配器
 */

public class SimpleRenderLinearLayoutCompatAdapter<T extends SimpleListCardProvider> implements ListCardProvider.OnRenderListViewAdapter<T, LinearLayoutCompat>, View.OnClickListener, View.OnLongClickListener {

    @Override
    public void onClick(@NonNull View clickView) {
        // Walks back from the tapped child to its container and then to the provider and card
        // layout; if any tag is missing, the click is ignored.
        LinearLayoutCompat parentView = (LinearLayoutCompat) clickView.getTag(R.id.tag_list_view);
        if (parentView != null) {
            T listCardProvider = (T) parentView.getTag(R.id.tag_list_card_provider);
            if (listCardProvider != null) {
                CardLayout cardLayout = (CardLayout) parentView.getTag(R.id.tag_list_card_layout);
                // This is the child's index, set in renderListItemView, so 0 is the first adapter
                // item.
                int position = (int) clickView.getTag(R.id.tag_list_item_position);
                //调用ClickListener
                if (cardLayout != null && position >= 0) {
                    listCardProvider.getOnItemClickListener().onItemClick(cardLayout, parentView, clickView, position);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(@NonNull View longClickView) {
        // Uses the same tag lookup as onClick.
        LinearLayoutCompat parentView = (LinearLayoutCompat) longClickView.getTag(R.id.tag_list_view);
        if (parentView != null) {
            T listCardProvider = (T) parentView.getTag(R.id.tag_list_card_provider);
            if (listCardProvider != null) {
                CardLayout cardLayout = (CardLayout) parentView.getTag(R.id.tag_list_card_layout);
                int position = (int) longClickView.getTag(R.id.tag_list_item_position);
                if (cardLayout != null && position >= 0) {
                    listCardProvider.getOnItemLongClickListener().onItemLongClick(cardLayout, parentView, longClickView, position);
                    // Returning true consumes the long press only after the provider's listener
                    // has run; in every other case false lets the view handle it normally.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRenderListView(@NonNull final T listCardProvider, @NonNull final CardLayout cardLayout, @NonNull final LinearLayoutCompat linearLayoutCompat) {
        ListAdapter listAdapter = listCardProvider.getListViewAdapter();
        if (listAdapter == null) {
            throw new NullPointerException("ListAdapter is null, please set");
        }
        // The observer captures the provider, layout and container, so each change re-runs the
        // full render with the same three objects.
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                renderListItemView(listCardProvider, cardLayout, linearLayoutCompat);
            }
        });
        //设置按钮点击与长按事件
        linearLayoutCompat.setTag(R.id.tag_list_card_layout, cardLayout);
        // The click handlers read these tags back from the container because the children only
        // carry their position and the container.
        linearLayoutCompat.setTag(R.id.tag_list_card_provider, listCardProvider);

        // Initial render, since the observer fires only on later changes.
        renderListItemView(listCardProvider, cardLayout, linearLayoutCompat);
    }

    protected void renderListItemView(@NonNull T listCardProvider, @NonNull CardLayout cardLayout, @NonNull LinearLayoutCompat linearLayoutCompat) {
        // Clearing first keeps a re-render from appending a second copy of every item.
        linearLayoutCompat.removeAllViews();
        ListAdapter listAdapter = listCardProvider.getListViewAdapter();
        int size = listAdapter.getCount();
        //是横向还是竖向
        for (int i = 0; i < size; i++) {
            LinearLayoutCompat.LayoutParams layoutParams;
            // Every child gets weight 1, so leftover space along the orientation is split evenly:
            // three horizontal items share the spare width in thirds.
            if (linearLayoutCompat.getOrientation() == LinearLayoutCompat.HORIZONTAL) {
                layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1f);
            } else {
                layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT, 1f);
            }
            // A null convertView makes the adapter build a fresh view for each position on every
            // render.
            View childView = listAdapter.getView(i, null, linearLayoutCompat);
            childView.setTag(R.id.tag_list_item_position, i);
            childView.setTag(R.id.tag_list_view, linearLayoutCompat);

            // Listeners are checked per render, so a listener set after rendering takes effect on
            // the next data change.
            if (listCardProvider.getOnItemClickListener() != null) {
                childView.setOnClickListener(this);
            }
            if (listCardProvider.getOnItemLongClickListener() != null) {
                // Long-press handling requires the view to be long-clickable, so views the adapter
                // left non-long-clickable are switched on.
                if (!childView.isLongClickable()) {
                    childView.setLongClickable(true);
                }
                childView.setOnLongClickListener(this);
            }

            linearLayoutCompat.addView(childView, layoutParams);
        }
    }
}
