/*
 * One grid cell inside a GroupCard, typed as FEED. onClick routes the item's action straight to
 * ActionRouter, with no click report. The interest listener flips the inherited interested flag,
 * keeps interestCount in step, and updates the count text and the icon. It sends the interest
 * report only when the flag turns on.
 */
package com.daltedex.tark.funfeed.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.tark.funfeed.sdk.ActionRouter;
import com.daltedex.tark.funfeed.utils.FeedImageView;

/**
 * One item of a GroupCard.
 */
public class GroupItem extends Card {

    private String title;
    private String actionType;
    private String actionUrl;
    private String image;
    /**
     * Transient, so an item read back from serialization has no banner view until setBanner is
     * called again.
     */
    private transient FeedImageView banner;

    @Override
    public CardType getType() {
        return CardType.FEED;
    }

    public void onClick(Context context) {
        ActionRouter.handleActionWithExtra(actionType, actionUrl, context, title, getId());
    }

    /**
     * Toggles the item's interest: count, icon, and the interest report when it is set.
     */
    public View.OnClickListener getInterestClickListener(final Context context, final ImageView icon,
                                                         final TextView countView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, because the count change and the icon below read the
                // new state.
                setInterested(!isInterested());
                // Example: with a count of 5 and not interested, a tap sets interested and shows
                // 6; a second tap clears it and shows 5 again.
                setInterestCount(getInterestCount() + (isInterested() ? 1 : -1));
                countView.setText(getInterestCount() + "");
                CardUtils.bindInterestIcon(context, GroupItem.this, icon);
                // Clearing interest sends nothing; only the tap that turns it on sends a report.
                if (isInterested()) {
                    CardUtils.reportClick(getReportInterestUrl(), null);
                }
            }
        };
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setBanner(FeedImageView banner) {
        this.banner = banner;
    }
}
