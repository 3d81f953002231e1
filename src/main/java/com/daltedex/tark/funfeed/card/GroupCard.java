/*
 * Group row data: a title, an optional action, and an ordered list of GroupItem children added one
 * at a time. Its click listener works like FeedCard's: it reports the click, then routes the
 * group's own action along with its title and id. getItems returns the live list, so any change
 * made through it changes the card.
 */
package com.daltedex.tark.funfeed.card;

import android.content.Context;
import android.view.View;

import com.daltedex.tark.funfeed.feed.FunFeedAdapter;
import com.daltedex.tark.funfeed.sdk.ActionRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled grid of items, with an optional action of its own.
 */
public class GroupCard extends Card {

    private String title;
    private String actionTitle;
    private String actionType;
    private String actionUrl;
    /**
     * Final and built empty, so getItems never returns null; the items keep the order in which
     * addItem received them.
     */
    private final List<GroupItem> items = new ArrayList<>();

    @Override
    public CardType getType() {
        return CardType.GROUP;
    }

    public View.OnClickListener getOnClickListener(final Context context, FunFeedAdapter adapter) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardUtils.reportClicked(GroupCard.this);
                // actionType and actionUrl are still null if they were never set, and ActionRouter
                // receives them as they are.
                ActionRouter.handleActionWithExtra(actionType, actionUrl, context, title, getId());
            }
        };
    }

    public void addItem(GroupItem item) {
        items.add(item);
    }

    public List<GroupItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
