/*
 * Renders a list card's items in a ListViewCompat by handing the provider's ListAdapter to the
 * list view, which then creates the rows itself. The card layout and provider are stored as tags
 * on the list view, and this object is registered as the item click and long-click listener and
 * reads those tags back to call the provider's listeners. After setup and again on every data
 * change, ViewUtils.calculateListHeight is called on the list.
 */
package com.torsadex.scwsl.card.simple.impl.list;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v7.widget.ListViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.provider.ListCardProvider;
import com.torsadex.scwsl.card.simple.impl.R;
import com.torsadex.scwsl.card.simple.impl.SimpleListCardProvider;
import com.torsadex.scwsl.common.ViewUtils;

/**
 * 默认使用的ListView 渲染适配器
 */

public class SimpleRenderListViewCompatAdapter<T extends SimpleListCardProvider> implements ListCardProvider.OnRenderListViewAdapter<T, ListViewCompat>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the list view that was tagged in onRenderListView; without those tags the
        // click is ignored.
        T listCardProvider = (T) parent.getTag(R.id.tag_list_card_provider);
        if (listCardProvider != null) {
            CardLayout cardLayout = (CardLayout) parent.getTag(R.id.tag_list_card_layout);
            if (cardLayout != null) {
                listCardProvider.getOnItemClickListener().onItemClick(cardLayout, parent, view, position);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        T listCardProvider = (T) parent.getTag(R.id.tag_list_card_provider);
        if (listCardProvider != null) {
            CardLayout cardLayout = (CardLayout) parent.getTag(R.id.tag_list_card_layout);
            if (cardLayout != null) {
                listCardProvider.getOnItemLongClickListener().onItemLongClick(cardLayout, parent, view, position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRenderListView(@NonNull final T listCardProvider, @NonNull final CardLayout cardLayout, @NonNull final ListViewCompat listViewCompat) {
        ListAdapter listAdapter = listCardProvider.getListViewAdapter();
        if (listAdapter == null) {
            throw new NullPointerException("ListAdapter is null, please set");
        }
        //设置按钮点击与长按事件
        listViewCompat.setTag(R.id.tag_list_card_layout, cardLayout);
        // The item handlers read these tags back from the list view they receive as parent.
        listViewCompat.setTag(R.id.tag_list_card_provider, listCardProvider);
        //显式设置
        listViewCompat.setScrollbarFadingEnabled(true);
        listViewCompat.setAdapter(listAdapter);
        // Item listeners are attached only when the provider has them at render time.
        if (listCardProvider.getOnItemClickListener() != null) {
            listViewCompat.setOnItemClickListener(this);
        }
        if (listCardProvider.getOnItemLongClickListener() != null) {
            listViewCompat.setOnItemLongClickListener(this);
        }
        listViewCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves every touch event to the list view's own handling.
                return false;
            }
        });
        // The observer is registered through getAdapter(), so it only works after the setAdapter
        // call above.
        listViewCompat.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ViewUtils.calculateListHeight(listViewCompat);
            }
        });
        //这里修改列表高度
        ViewUtils.calculateListHeight(listViewCompat);
    }
}
