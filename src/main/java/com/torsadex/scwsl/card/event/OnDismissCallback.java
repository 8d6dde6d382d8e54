package com.torsadex.scwsl.card.event;

import android.support.annotation.NonNull;

import com.torsadex.scwsl.card.Card;

/**
 * Receives the card being dismissed together with its position.
 */
public interface OnDismissCallback {
    void onDismiss(@NonNull Card card, int position);
}
