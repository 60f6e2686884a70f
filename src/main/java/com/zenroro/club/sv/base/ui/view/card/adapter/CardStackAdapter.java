package com.zenroro.club.sv.base.ui.view.card.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zenroro.club.sv.base.ui.view.card.StackCardsView;

/**
 * Feeds a StackCardsView: position 0 is the top card. Tell the view of changes with
 * notifyDataChanged or notifyItemRemoved.
 */
public abstract class CardStackAdapter {

    private StackCardsView cardsView;

    public abstract int getItemCount();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void setCardsView(StackCardsView cardsView) {
        this.cardsView = cardsView;
    }

    public void notifyDataChanged() {
        if (cardsView != null) {
            cardsView.rebuildCards();
        }
    }

    public void notifyItemRemoved(int position) {
        notifyDataChanged();
    }
}
