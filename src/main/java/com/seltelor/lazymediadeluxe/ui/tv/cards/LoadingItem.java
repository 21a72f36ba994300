/*
 * Carries a loading card's state, its size kind and an optional callback. Its own Kind enum hides
 * ItemType.Kind inside this class, hence the qualified ItemType.Kind.LOADING. runCallback does
 * nothing when no callback was given.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import com.seltelor.lazymediadeluxe.model.ItemType;

public class LoadingItem extends ItemType {

    public static enum State {
        LOADING, ERROR
    }

    public static enum Kind {
        MOVIE, FILE
    }

    private State state;
    private Callback callback;
    Kind kind;

    public LoadingItem(State state, Kind kind, Callback callback) {
        super(ItemType.Kind.LOADING);
        setState(state);
        this.kind = kind;
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    public Kind getLoadingKind() {
        return kind;
    }

    public void setState(State loading) {
        state = loading;
    }

    public void runCallback() {
        if (callback != null)
            callback.run();
    }

    public static interface Callback {
        public void run();
    }
}
