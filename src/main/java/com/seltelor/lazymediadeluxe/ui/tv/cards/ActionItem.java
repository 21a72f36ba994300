/*
 * Describes an action card for bookmarks, history or a search continuation, and launch opens the
 * TV activity that matches its type.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvBookmarks;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvListArticles;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearchMore;

public class ActionItem extends ItemType {

    public enum ActionType {
        bookmarks, historyview, searchmore
    }

    ActionType type;
    /**
     * Only searchmore reads data, and for that type it must hold a Pair<Integer,String> whose two
     * values go to ActivityTvSearchMore.start. If the item was built with the one-argument
     * constructor, data is null and launch throws NullPointerException at pair.first.
     */
    Object data;

    public ActionItem(ActionType type) {
        this(type, null);
    }

    public ActionItem(ActionType type, Object data) {
        // Every action item reports Kind.ICONTEXT to ItemType, whatever its action type.
        super(Kind.ICONTEXT);
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public ActionType getType() {
        return type;
    }

    public void launch(Activity activity, View transitionView) {
        switch (getType()) {
            case bookmarks:
                ActivityTvBookmarks.launch(activity, transitionView);
                break;
            case historyview:
                ActivityTvListArticles.launch(activity, "V", transitionView);
                break;
            case searchmore:
                Pair<Integer,String> pair = (Pair<Integer, String>) getData();
                ActivityTvSearchMore.start(activity, pair.first, pair.second, transitionView);
                break;
        }
    }
}
