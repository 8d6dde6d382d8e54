/*
 * Holds one Card, fixed at construction, and returns that same card from getCard.
 */
package com.torsadex.scwsl.card.event;

import android.support.annotation.NonNull;

import com.torsadex.scwsl.card.Card;

public class DismissEvent {
    /**
     * Final, so the event cannot be pointed at another card.
     */
    private final Card mCard;

    public DismissEvent(@NonNull Card card) {
        this.mCard = card;
    }

    /**
     * 获取当前事件触发的 card
     *
     * @return card
     */
    public Card getCard() {
        return this.mCard;
    }
}
