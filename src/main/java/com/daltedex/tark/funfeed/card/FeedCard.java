/*
 * News card data as the server sent it, plus a click listener that the adapter attaches to the
 * row. A click first marks the card clicked and sends its click report through CardUtils. It then
 * passes actionType and actionUrl, together with the title and the card id, to ActionRouter.
 */
package com.daltedex.tark.funfeed.card;

import android.content.Context;
import android.view.View;

import com.daltedex.tark.funfeed.feed.FunFeedAdapter;
import com.daltedex.tark.funfeed.sdk.ActionRouter;

/**
 * A news item: title, texts, up to three images and an action.
 */
public class FeedCard extends Card {

    private String title;
    private String description;
    private String summary;
    private String actionTitle;
    private String actionUrl;
    /**
     * Passed to ActionRouter together with actionUrl on each click; it is read nowhere else here.
     */
    private String actionType;
    private String tag;
    /**
     * The first of up to three images; imageUrl1 and imageUrl2 are the others and stay null unless
     * they are set.
     */
    private String imageUrl;
    private String imageUrl1;
    private String imageUrl2;

    @Override
    public CardType getType() {
        return CardType.FEED;
    }

    /**
     * Records the click and runs the card's action (the title is the reader's share text).
     */
    public View.OnClickListener getOnClickListener(final Context context, FunFeedAdapter adapter) {
        // Each call builds a new listener that holds the given context for as long as a view keeps
        // the listener.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every click, so each click sends another click report; clickRecorded
                // stays true afterwards.
                CardUtils.reportClicked(FeedCard.this);
                // The fields are read at click time, so a setter called after binding changes what
                // the listener does.
                ActionRouter.handleActionWithExtra(actionType, actionUrl, context, title, getId());
            }
        };
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }
}
