/*
 * A LinearLayout that holds one Card and asks that card's provider to draw into it. Tag and data
 * are read through the stored card.
 */
package com.torsadex.scwsl.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 卡牌布局的根视图，由卡牌的提供器渲染
 */
public class CardLayout extends LinearLayout {
    // 当前显示的卡牌
    private Card mCard;

    public CardLayout(Context context) {
        super(context);
    }

    public CardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 通过卡牌的提供器渲染该卡牌
     *
     * @param card 卡牌
     */
    public void build(@NonNull Card card) {
        // The card is stored before rendering, so getCard and the tag and data getters already
        // return it while the provider renders.
        mCard = card;
        card.getProvider().render(this);
    }

    public Card getCard() {
        return mCard;
    }

    /**
     * Needs build to have run first; before that mCard is null.
     */
    public Object getCardTag() {
        return mCard.getTag();
    }

    public Object getCardData() {
        return mCard.getData();
    }
}
