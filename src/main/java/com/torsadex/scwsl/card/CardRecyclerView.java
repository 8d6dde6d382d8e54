/*
 * A RecyclerView with a fixed vertical LinearLayoutManager and its own CardRecyclerViewAdapter,
 * adding swipe removal and load-more. onScrolled calls OnLoadListener once the footer row becomes
 * the last visible item, guarded by mLoading and mHasMore. The caller ends a load with loadFinish,
 * which records whether more data may exist. setLoading and loadFinish both redraw only the footer
 * row through a posted Runnable. The configuration setters return this for chaining.
 */
package com.torsadex.scwsl.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 卡牌列表：自带纵向布局与CardRecyclerViewAdapter，滚动到底部Footer且可能还有数据时触发加载
 */
public class CardRecyclerView extends RecyclerView {
    /**
     * Created once in the constructor and installed as the adapter; getAdapter returns it with its
     * own type.
     */
    private final CardRecyclerViewAdapter mAdapter;
    // 加载更多接口
    private OnLoadListener mOnLoadListener;
    // 使用者的Footer渲染接口
    private CardRecyclerViewAdapter.OnRenderFooterViewAdapter mOnRenderFooterViewAdapter;
    // 是否正在加载
    private boolean mLoading = false;
    // 是否可能还有更多数据
    private boolean mHasMore = true;

    /**
     * Both shorter constructors chain to the three-argument one, so the adapter and layout setup
     * runs exactly once.
     */
    public CardRecyclerView(Context context) {
        this(context, null);
    }

    public CardRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The adapter asks the view for a removal animation at a position; animateRemove then
        // removes the card itself.
        mAdapter = new CardRecyclerViewAdapter(new OnSwipeAnimation() {
            @Override
            public void animate(int position) {
                animateRemove(position);
            }
        }, new OnAdapterItemsChanged() {
            @Override
            public void onAddItem(int position, boolean animable) {
                // 单张添加的卡牌滚动到可见位置
                if (animable) {
                    scrollToPosition(position);
                }
            }

            @Override
            public void onRemoveItem() {
                // 适配器已刷新列表，这里无需处理
            }
        });
        mAdapter.setOnRenderFooterViewAdapter(new CardRecyclerViewAdapter.OnRenderFooterViewAdapter() {
            @Override
            public void onRenderFooterView(@NonNull CardLayout cardLayout, int status) {
                // 加载完成但没有更多数据时，按适配器关闭Footer时的分支显示“没有更多”（状态0x03）
                if (status == 0x02 && !mHasMore) {
                    // The flag is restored straight after the one build call, so only that rebuild
                    // sees the footer as off. In this case the user's footer renderer is not
                    // called.
                    mAdapter.setShowFooter(false);
                    ((CardRecyclerViewAdapter.ViewHolder) cardLayout.getTag(R.id.tag_view_data)).build(null);
                    mAdapter.setShowFooter(true);
                } else if (mOnRenderFooterViewAdapter != null) {
                    // Every other status is passed to the user's renderer when one is set;
                    // otherwise the adapter's own footer drawing stands.
                    mOnRenderFooterViewAdapter.onRenderFooterView(cardLayout, status);
                }
            }
        });
        // Must stay a LinearLayoutManager, because onScrolled casts to it to find the last visible
        // position.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(mAdapter);
    }

    @Override
    public CardRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // The footer is the last adapter item. With 10 cards and the footer shown, getItemCount is
        // 11, and a load starts when position 10 is the last visible one. mLoading keeps further
        // scrolling from calling onLoad again.
        super.onScrolled(dx, dy);
        // Footer已显示且可能还有数据时触发加载
        if (mOnLoadListener != null && mHasMore && !mLoading && mAdapter.isShowFooter() && !mAdapter.isEmpty()
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
            // Loading is marked before onLoad runs, so a loadFinish called directly inside onLoad
            // is not overwritten.
            setLoading();
            mOnLoadListener.onLoad();
        }
    }

    /**
     * 显示底部加载状态
     *
     * @param footerLayoutId 底部布局，根视图为CardLayout
     */
    public CardRecyclerView showFooter(@LayoutRes int footerLayoutId) {
        // The footer layout's root must be a CardLayout.
        mAdapter.showFooter(footerLayoutId);
        return this;
    }

    public CardRecyclerView setMessageLoading(String messageLoading) {
        mAdapter.setMessageLoading(messageLoading);
        return this;
    }

    public CardRecyclerView setMessageLoadingComplete(String messageLoadingComplete) {
        mAdapter.setMessageLoadingComplete(messageLoadingComplete);
        return this;
    }

    public CardRecyclerView setMessageLoadingNoMore(String messageLoadingNoMore) {
        mAdapter.setMessageLoadingNoMore(messageLoadingNoMore);
        return this;
    }

    public CardRecyclerView setDateFormat(String dateFormat) {
        mAdapter.setDateFormat(dateFormat);
        return this;
    }

    public CardRecyclerView setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
        return this;
    }

    public CardRecyclerView setOnRenderFooterViewAdapter(CardRecyclerViewAdapter.OnRenderFooterViewAdapter onRenderFooterViewAdapter) {
        mOnRenderFooterViewAdapter = onRenderFooterViewAdapter;
        return this;
    }

    /**
     * 进入加载状态
     */
    public void setLoading() {
        // Both the view and the adapter keep a loading flag, and they are set together.
        mLoading = true;
        mAdapter.setLoading(true);
        renderFooter();
    }

    /**
     * 加载完成，可能还有更多数据
     */
    public void loadFinish() {
        // Keeps mHasMore true, so the next scroll to the footer can load again.
        loadFinish(true);
    }

    /**
     * 加载完成
     *
     * @param hasMore 是否可能还有更多数据
     */
    public void loadFinish(boolean hasMore) {
        // With hasMore false, onScrolled stops calling onLoad until a later loadFinish(true), and
        // the footer shows the no-more state.
        mLoading = false;
        mHasMore = hasMore;
        mAdapter.setLoading(false);
        renderFooter();
    }

    /**
     * 在原视图上重新渲染Footer；放入消息队列，滚动回调中（布局刚结束时）的刷新请求才不会被列表丢弃
     */
    private void renderFooter() {
        // Removing before posting merges repeated calls into one pending redraw.
        removeCallbacks(mRenderFooter);
        post(mRenderFooter);
    }

    private final Runnable mRenderFooter = new Runnable() {
        @Override
        public void run() {
            // Uses the same footer and empty checks as onScrolled; when they fail, nothing is
            // redrawn.
            if (mAdapter.isShowFooter() && !mAdapter.isEmpty()) {
                // Notifies only the footer position with a payload, rather than the whole list.
                mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1, Boolean.TRUE);
            }
        }
    };

    /**
     * 卡牌滑出后从列表中移除
     */
    private void animateRemove(int position) {
        // No card means nothing to remove. A card whose row is not laid out is removed at once
        // without animation.
        final Card card = mAdapter.getCard(position);
        final View view = getLayoutManager().findViewByPosition(position);
        if (card == null) {
            return;
        }
        if (view == null) {
            mAdapter.remove(card, false);
            return;
        }
        // The row slides right by the list's width while fading out.
        view.animate().translationX(getWidth()).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared and position and alpha are reset before removal, because
                // RecyclerView reuses the view for other rows.
                view.animate().setListener(null);
                view.setTranslationX(0f);
                view.setAlpha(1f);
                mAdapter.remove(card, false);
            }
        });
    }

    /**
     * 加载更多接口
     */
    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * 卡牌移除时的动画
     */
    public interface OnSwipeAnimation {
        void animate(int position);
    }

    /**
     * 卡牌增删时的处理
     */
    public interface OnAdapterItemsChanged {
        void onAddItem(int position, boolean animable);

        void onRemoveItem();
    }
}
