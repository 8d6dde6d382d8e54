/*
 * A card that a CardProvider renders, carrying an optional tag and data and a dismissible flag.
 * Builder collects the context, tag and data. withProvider hands the provider the builder's
 * context and the builder itself, and returns the provider typed as T so it can be configured in a
 * chain. build copies provider, tag and data into a new Card. Call withProvider before build, or
 * getProvider returns null. The dismissible flag is not part of the builder; it always starts true
 * and is the only field that can change later.
 */
package com.torsadex.scwsl.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torsadex.scwsl.card.provider.CardProvider;

/**
 * 卡牌：由提供器渲染，携带标签、数据以及是否可被移除
 */
public class Card {
    // 渲染该卡牌的提供器
    private final CardProvider mProvider;
    // 卡牌标签
    private final Object mTag;
    // 卡牌数据
    private final Object mData;
    // 是否可移除
    private boolean mDismissible = true;

    /**
     * mDismissible is not copied from the builder, so every new card is dismissible until
     * setDismissible(false) is called.
     */
    private Card(@NonNull Builder builder) {
        mProvider = builder.mProvider;
        mTag = builder.mTag;
        mData = builder.mData;
    }

    @NonNull
    public CardProvider getProvider() {
        return mProvider;
    }

    @Nullable
    public Object getTag() {
        return mTag;
    }

    @Nullable
    public Object getData() {
        return mData;
    }

    public boolean isDismissible() {
        return mDismissible;
    }

    public void setDismissible(boolean dismissible) {
        mDismissible = dismissible;
    }

    /**
     * 卡牌构建器：withProvider返回提供器，提供器配置完成后由endConfig回到构建器
     *
     * @param <T> 提供器类型
     */
    public static class Builder<T extends CardProvider> {
        /**
         * The context is never used by the builder itself; it is only passed on to the provider in
         * withProvider.
         */
        private final Context mContext;
        private CardProvider mProvider;
        private Object mTag;
        private Object mData;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        @NonNull
        public Builder<T> setTag(@Nullable Object tag) {
            mTag = tag;
            return this;
        }

        @NonNull
        public Builder<T> setData(@Nullable Object data) {
            mData = data;
            return this;
        }

        /**
         * 设置提供器，并返回提供器以便继续配置
         *
         * @param provider 提供器
         * @return 提供器
         */
        @NonNull
        public T withProvider(@NonNull T provider) {
            // The context and builder are set on the provider before it is returned, so its
            // configuration calls can already use them.
            provider.setContext(mContext);
            provider.setBuilder(this);
            // A second call replaces the stored provider; the last one set before build is the one
            // used.
            mProvider = provider;
            return provider;
        }

        @NonNull
        public Card build() {
            return new Card(this);
        }
    }
}
