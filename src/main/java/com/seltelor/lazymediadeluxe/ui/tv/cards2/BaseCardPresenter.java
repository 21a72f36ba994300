package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the card presenters: creates the card view of one item kind, binds the item to it and,
 * when a listener is given, hands long-clicks on the card to it together with the bound item.
 */
public abstract class BaseCardPresenter<V extends BaseCardView, T> extends Presenter {

    public interface OnCardLongClickListener {
        void onCardLongClick(View card, Object item);
    }

    /**
     * Remembers the bound item, since the card's own tag is used by some card views.
     */
    static class CardViewHolder extends ViewHolder {
        Object item;

        CardViewHolder(View view) {
            super(view);
        }
    }

    private final Activity context;
    private final OnCardLongClickListener longClickListener;

    protected BaseCardPresenter(Activity context, OnCardLongClickListener longClickListener) {
        this.context = context;
        this.longClickListener = longClickListener;
    }

    protected abstract V createCardView(Context context);

    protected abstract void bind(V card, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The activity is null while the fragment is detached; the parent's context is used then.
        V card = createCardView(context != null ? context : parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        final CardViewHolder holder = new CardViewHolder(card);
        if (longClickListener != null) {
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (holder.item == null) return false;
                    longClickListener.onCardLongClick(view, holder.item);
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((CardViewHolder) viewHolder).item = item;
        bind((V) viewHolder.view, (T) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((CardViewHolder) viewHolder).item = null;
    }
}
