/*
 * Adapts an ordered list of Card objects to a RecyclerView, using each card's provider layout id
 * as the view type and optionally adding one footer row that shows loading state. Cards enter
 * through the add methods, which register the adapter as an Observer of each card's provider.
 * Provider notifications then reach update, which either removes a dismissed card or rebinds the
 * whole list. Removal of a dismissible card runs either through the injected swipe animation or
 * directly with a full refresh, and the item-change callback is told of each direct add and
 * remove. ViewHolder reads the adapter's footer fields (loading flag, messages, date format,
 * render callback) when binding the footer, so those setters take effect on the next bind.
 */
package com.torsadex.scwsl.card;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsadex.scwsl.card.event.DismissEvent;
import com.torsadex.scwsl.common.ViewUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as its own click and long-click listener for every card view, resolving the CardLayout
 * and its current list position before calling the user callbacks.
 */
public class CardRecyclerViewAdapter extends RecyclerView.Adapter<CardRecyclerViewAdapter.ViewHolder> implements Observer, View.OnClickListener, View.OnLongClickListener {
    // 是否显示Loading
    protected boolean mShowFooter = false;
    // 是否正在加载数据
    protected boolean mLoading = false;
    // 自定义底View视图
    @LayoutRes
    protected int mFooterLayoutId;
    // 卡牌List
    private final LinkedList<Card> mCardList = new LinkedList<>();
    // 时间显示格式
    protected String mDateFormat = "yyyy-MM-dd HH:mm:ss";
    // 正在加载消息
    protected String mMessageLoading = "加载中，请稍候...";
    // 加载完成消息
    protected String mMessageLoadingComplete = "加载完成";
    // 没有更多数据消息
    protected String mMessageLoadingNoMore = "没有更多数据了";
    // 单击接口
    protected OnItemClickListener mOnItemClickListener;
    // 长按接口
    protected OnItemLongClickListener mOnItemLongClickListener;
    // 渲染Footer接口
    protected OnRenderFooterViewAdapter mOnRenderFooterViewAdapter;
    // 卡牌在删除效果上的动画
    private final CardRecyclerView.OnSwipeAnimation mSwipeAnimation;
    // 卡牌增删时的动画
    private final CardRecyclerView.OnAdapterItemsChanged mItemAnimation;

    /**
     * CardRecyclerView的适配
     *
     * @param swipeAnimation 卡牌在删除效果上的动画
     * @param itemAnimation  卡牌增删时的动画
     */
    public CardRecyclerViewAdapter(@NonNull CardRecyclerView.OnSwipeAnimation swipeAnimation, @NonNull CardRecyclerView.OnAdapterItemsChanged itemAnimation) {
        // Both callbacks are required: the swipe animation receives animated removals, and the
        // item animation is told of each add and each non-animated removal.
        mSwipeAnimation = swipeAnimation;
        mItemAnimation = itemAnimation;
    }

    /**
     * The view type arriving as layout is either the footer id or a layout resource id from the
     * card's provider (see getItemViewType), so for cards it is inflated directly.
     */
    @Override
    public CardRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        // 如果是Footer
        if (mShowFooter && R.id.recycler_view_footer == layout) {
            // The footer is inflated from mFooterLayoutId, and its root id is overwritten with the
            // footer id so ViewHolder.build can recognise it on every bind.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(mFooterLayoutId, parent, false);
            itemView.setId(R.id.recycler_view_footer);
            return new CardRecyclerViewAdapter.ViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // Listeners are attached only if the matching callback is already set when the view is
            // created; views created before that get none.
            if (mOnItemClickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (mOnItemLongClickListener != null) {
                // A long-click listener needs a long-clickable view, so the flag is forced on for
                // layouts that do not declare it.
                if (!itemView.isLongClickable()) itemView.setLongClickable(true);
                itemView.setOnLongClickListener(this);
            }
            return new CardRecyclerViewAdapter.ViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(CardRecyclerViewAdapter.ViewHolder holder, int position) {
        // At the footer position getCard returns null, because that position equals the list size;
        // build does not use the card in the footer branch.
        holder.build(getCard(position));
    }

    @Override
    public int getItemCount() {
        // The footer adds a row only when there is at least one card: 3 cards with the footer
        // shown give 4 rows with the footer at position 3, while 0 cards give 0 rows and no
        // footer.
        int result = mCardList.size();
        if (mShowFooter && result > 0) {
            result++;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            CardLayout cardLayout;
            // The clicked view is either the CardLayout itself or a wrapper whose tag the
            // ViewHolder set to its inner CardLayout.
            if (view instanceof CardLayout) {
                cardLayout = (CardLayout) view;
            } else {
                cardLayout = (CardLayout) view.getTag(R.id.tag_diligent_widget_card_layout);
            }
            // The position is looked up from the card at click time, so it reflects any adds or
            // removals made since the view was bound.
            mOnItemClickListener.onItemClick(cardLayout, getPosition(cardLayout.getCard()));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnItemLongClickListener != null) {
            CardLayout cardLayout;
            if (view instanceof CardLayout) {
                cardLayout = (CardLayout) view;
            } else {
                cardLayout = (CardLayout) view.getTag(R.id.tag_diligent_widget_card_layout);
            }
            mOnItemLongClickListener.onItemLongClick(cardLayout, getPosition(cardLayout.getCard()));
        }
        // A long click handled by the listener is consumed, so no click follows it.
        return mOnItemLongClickListener != null;
    }

    /**
     * 根据该卡牌的位置，返回该卡牌的显示模板ID
     *
     * @param position 卡牌位置
     * @return 卡牌显示模板ID
     */
    @Override
    public int getItemViewType(int position) {
        // The footer is the last row, where position + 1 == getItemCount(); with 3 cards and a
        // footer, position 3 maps to the footer id and positions 0 to 2 to their providers' layout
        // ids.
        return mShowFooter && position + 1 == getItemCount() ? R.id.recycler_view_footer : mCardList.get(position).getProvider().getLayoutId();
    }

    /**
     * 添加卡牌到指定的位置上
     *
     * @param position 卡牌需要添加的位置
     * @param card     卡牌实例
     */
    public void add(int position, @NonNull Card card, boolean animable) {
        mCardList.add(position, card);
        // 添加观察者
        card.getProvider().addObserver(this);
        // The item animation callback runs before notifyItemInserted, receiving the animable flag
        // unchanged.
        mItemAnimation.onAddItem(position, animable);
        notifyItemInserted(position);
    }

    public void add(int position, @NonNull Card card) {
        // Single-card adds animate by default.
        add(position, card, true);
    }

    public void addFirst(@NonNull Card card) {
        add(0, card);
    }

    public void add(@NonNull Card card) {
        // Using the current size as index puts the card after the last card, ahead of the footer
        // row.
        add(mCardList.size(), card);
    }

    public void addAll(@NonNull Card... cards) {
        addAll(Arrays.asList(cards));
    }

    public void addAll(@NonNull Collection<Card> cards) {
        // Bulk adds append in order with animation off: adding [X, Y] to a list of 2 inserts X at
        // 2 and Y at 3, each with its own insert notification.
        int position = mCardList.size();
        for (Card card : cards) {
            add(position++, card, false);
        }
    }

    /**
     * 从卡牌组中移除指定位置的卡牌
     *
     * @param position 要移除的卡牌位置
     */
    public void remove(@NonNull int position, boolean animable) {
        // Only an index from 0 to size - 1 yields a card; any other index makes getCard return
        // null.
        Card card = getCard(position);
        //如果可销毁的
        if (card.isDismissible()) {
            // The adapter stops observing the provider first, so later events from it no longer
            // reach update.
            card.getProvider().deleteObserver(this);
            // When animable, this method only hands the position to the swipe animation and does
            // not take the card out of mCardList itself.
            if (animable) {
                //通知列表删除该卡牌
                mSwipeAnimation.animate(position);
            } else {
                // Non-animated removal takes the card out directly, tells the item animation, and
                // rebinds every row.
                mCardList.remove(card);
                mItemAnimation.onRemoveItem();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 从卡牌组中移除指定的卡牌
     *
     * @param card 要移除的卡牌实例
     */
    public void remove(@NonNull Card card, boolean animable) {
        //如果可销毁的
        if (card.isDismissible()) {
            card.getProvider().deleteObserver(this);
            // The position handed to the swipe animation is looked up with getPosition at this
            // moment.
            if (animable) {
                //通知列表删除该卡牌
                mSwipeAnimation.animate(getPosition(card));
            } else {
                mCardList.remove(card);
                mItemAnimation.onRemoveItem();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the flag the footer reads when bound; the footer text changes once the footer is
     * rebound.
     */
    public CardRecyclerViewAdapter setLoading(boolean loading) {
        mLoading = loading;
        return this;
    }

    public boolean isShowFooter() {
        return mShowFooter;
    }

    public CardRecyclerViewAdapter setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
        return this;
    }

    public CardRecyclerViewAdapter setMessageLoading(String messageLoading) {
        mMessageLoading = messageLoading;
        return this;
    }

    public CardRecyclerViewAdapter setMessageLoadingComplete(String messageLoadingComplete) {
        mMessageLoadingComplete = messageLoadingComplete;
        return this;
    }

    public CardRecyclerViewAdapter setMessageLoadingNoMore(String messageLoadingNoMore) {
        mMessageLoadingNoMore = messageLoadingNoMore;
        return this;
    }

    /**
     * 是否显示底部的加载态
     * <p>
     * Key:R.id.recycler_view_footer_timestamp_text_view
     * <p>
     * Key:R.id.recycler_view_footer_image_view
     * <p>
     * Key:R.id.recycler_view_footer_text_view
     *
     * @param showFooter 是否显示底部
     * @return CardRecyclerViewAdapter
     */
    public CardRecyclerViewAdapter setShowFooter(boolean showFooter) {
        // The flag alone decides whether getItemCount includes the footer row; no change
        // notification is sent here.
        mShowFooter = showFooter;
        return this;
    }

    /**
     * Enables the footer and sets its layout in one call; both should be in place before the
     * footer row is created, since onCreateViewHolder inflates mFooterLayoutId.
     */
    public CardRecyclerViewAdapter showFooter(@LayoutRes int footerLayoutId) {
        setShowFooter(true);
        setFooterLayoutId(footerLayoutId);
        return this;
    }

    public CardRecyclerViewAdapter setFooterLayoutId(@LayoutRes int footerLayoutId) {
        mFooterLayoutId = footerLayoutId;
        return this;
    }

    /**
     * The callback receives the footer CardLayout and a status code on every footer bind.
     */
    public CardRecyclerViewAdapter setOnRenderFooterViewAdapter(OnRenderFooterViewAdapter onRenderFooterViewAdapter) {
        mOnRenderFooterViewAdapter = onRenderFooterViewAdapter;
        return this;
    }

    /**
     * 从卡牌组中移除所有卡牌
     */
    public void clearAll() {
        // Each card is first made dismissible so remove cannot skip it, which shrinks the list by
        // one per pass and lets the loop end.
        while (!mCardList.isEmpty()) {
            Card card = mCardList.get(0);
            // 设置可销毁
            card.setDismissible(true);
            remove(card, false);
            // Index 0 is reported every time because the previous head is gone and the next card
            // has moved to position 0.
            notifyItemRemoved(0);
        }
    }

    /**
     * 从卡牌组中移除所有可销毁的卡牌
     */
    public void clear() {
        int index = 0;
        // The index advances only past cards that stay, since a removal shifts the next card into
        // the same index. Example: [A dismissible, B fixed, C dismissible] removes A at 0, keeps B
        // and moves to 1, removes C at 1, leaving [B].
        while (index < mCardList.size()) {
            Card card = mCardList.get(index);
            if (card.isDismissible()) {
                remove(card, false);
                notifyItemRemoved(index);
            } else {
                index++;
            }
        }
    }

    /**
     * 返回卡牌组是否为空
     *
     * @return 是否为空
     */
    public boolean isEmpty() {
        return mCardList.isEmpty();
    }

    /**
     * 获取指定位置上的卡牌实例
     *
     * @param position 要获取的卡牌所在位置
     * @return 卡牌实例, 如果为空则返回null
     */
    @Nullable
    public Card getCard(int position) {
        // Any index outside 0 to size - 1 yields null, including the footer position.
        if (position >= 0 && position < mCardList.size()) {
            return mCardList.get(position);
        } else {
            return null;
        }
    }

    /**
     * 获取指定的卡牌所在卡牌组中的位置
     *
     * @param card 要查找位置的卡牌实例
     * @return 该卡牌在卡牌组中所在的位置
     */
    public int getPosition(@NonNull Card card) {
        // indexOf compares with equals; a card not in the list gives -1.
        return mCardList.indexOf(card);
    }

    /**
     * 被观察者触发事件
     */
    @Override
    public void update(Observable observable, Object data) {
        // A dismiss event asks for an animated removal of its card, which still happens only if
        // that card is dismissible.
        if (data instanceof DismissEvent) {
            remove(((DismissEvent) data).getCard(), true);
        }
        // A Card payload rebinds every row; the two checks are independent of each other.
        if (data instanceof Card) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 单击事件的接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped CardLayout and the card's list index at the moment of the tap.
         */
        void onItemClick(@NonNull CardLayout cardLayout, @NonNull int position);
    }

    /**
     * 长按单击事件的接口
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(@NonNull CardLayout cardLayout, @NonNull int position);
    }

    /**
     * 渲染Footer
     */
    public interface OnRenderFooterViewAdapter {
        /**
         * Called on each footer bind with 0x01 while loading, 0x02 when shown and not loading,
         * 0x03 when the footer flag is off with a footer layout set, and 0x04 when the flag is off
         * and the layout id is -1.
         */
        void onRenderFooterView(@NonNull CardLayout cardLayout, int status);
    }

    /**
     * Recycler视图
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The layout this holder binds into: the root view itself, or its child with id
         * card_layout.
         */
        private final CardLayout mCardLayout;

        public ViewHolder(@NonNull View view) {
            super(view);
            if (view instanceof CardLayout) {
                mCardLayout = (CardLayout) view;
            } else {
                mCardLayout = ViewUtils.getView(view, R.id.card_layout, CardLayout.class);
                // The inner CardLayout is stored as a tag on the root so onClick and onLongClick
                // can resolve it from the clicked root view.
                view.setTag(R.id.tag_diligent_widget_card_layout, mCardLayout);
            }
        }

        public CardLayout getCardLayout() {
            return mCardLayout;
        }

        /**
         * 卡片创建
         */
        public void build(Card card) {
            // 如果是Footer
            if (mCardLayout.getId() == R.id.recycler_view_footer) {
                ViewUtils.showView(mCardLayout);
                // 手动缓存
                mCardLayout.setTag(R.id.tag_view_data, this);
                if (mShowFooter) {
                    ViewUtils.showView(mCardLayout);
                    // The timestamp view's tag holds the time of the previous footer bind; on the
                    // first bind there is no tag, and the timestamp keeps its layout state.
                    TextView timestampTextView = ViewUtils.getView(mCardLayout, R.id.recycler_view_footer_timestamp_text_view);
                    if (timestampTextView.getTag() != null) {
                        ViewUtils.showView(timestampTextView);
                        // The shown time is the previous bind's, formatted with mDateFormat; the
                        // tag holds a boxed Long that the cast unboxes.
                        ViewUtils.setTextViewValue(timestampTextView, DateFormat.format(mDateFormat, (long) timestampTextView.getTag()));
                    }
                    // Stores this bind's time, to be displayed on the following bind.
                    timestampTextView.setTag(System.currentTimeMillis());
                    // While loading, the image view is shown with the loading message; otherwise
                    // it is hidden and the complete message is shown.
                    if (mLoading) {
                        ViewUtils.showView(mCardLayout, R.id.recycler_view_footer_image_view);
                        ViewUtils.setTextViewValue(mCardLayout, R.id.recycler_view_footer_text_view, mMessageLoading);
                        if (mOnRenderFooterViewAdapter != null) {
                            mOnRenderFooterViewAdapter.onRenderFooterView(mCardLayout, 0x01);
                        }
                    } else {
                        ViewUtils.hideView(mCardLayout, R.id.recycler_view_footer_image_view);
                        ViewUtils.setTextViewValue(mCardLayout, R.id.recycler_view_footer_text_view, mMessageLoadingComplete);
                        if (mOnRenderFooterViewAdapter != null) {
                            mOnRenderFooterViewAdapter.onRenderFooterView(mCardLayout, 0x02);
                        }
                    }
                } else {
                    // With the footer flag off, a layout id of -1 hides the whole footer; any
                    // other id keeps it visible with the no-more-data message.
                    if (mFooterLayoutId == -1) {
                        ViewUtils.hideView(mCardLayout);
                        if (mOnRenderFooterViewAdapter != null) {
                            mOnRenderFooterViewAdapter.onRenderFooterView(mCardLayout, 0x04);
                        }
                    } else {
                        ViewUtils.hideView(mCardLayout, R.id.recycler_view_footer_image_view);
                        ViewUtils.setTextViewValue(mCardLayout, R.id.recycler_view_footer_text_view, mMessageLoadingNoMore);
                        if (mOnRenderFooterViewAdapter != null) {
                            mOnRenderFooterViewAdapter.onRenderFooterView(mCardLayout, 0x03);
                        }
                    }
                }
            } else {
                // Card rows copy the card's tag onto the layout and let CardLayout render the
                // card's content.
                mCardLayout.setTag(card.getTag());
                mCardLayout.build(card);
            }
        }
    }
}
