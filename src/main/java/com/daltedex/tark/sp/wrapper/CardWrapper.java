/*
 * Wraps one ClickableCard so lock-screen views need no null checks: each interface method forwards
 * to the card when one is set, and otherwise yields null or false or does nothing. The wrapper
 * also carries the card's source string and the RecommendItem slot given to applySlot. It looks up
 * the RecommendController in ServiceRegistry on each call, so gating and counting of shows and
 * clicks happen only while a controller is registered.
 */
package com.daltedex.tark.sp.wrapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.daltedex.lsextdrink.DrinkManager;
import com.daltedex.tark.sp.api.ClickableCard;
import com.daltedex.tark.sp.config.RecommendController;
import com.daltedex.tark.sp.config.recommend.RecommendItem;
import com.daltedex.tark.sp.recommend.ServiceRegistry;

/**
 * Carries one card to LSCardView: forwards the card's content and lifecycle, and has the
 * RecommendController count its shows and clicks under the slot last applied.
 */
public class CardWrapper implements ClickableCard {

    /**
     * Held for shouldShow, which passes it to the controller; the other methods use the context
     * their caller gives.
     */
    private final Context context;
    private ClickableCard card;
    /**
     * Set by a card's constructor, for example "stock_ls_card" in StockCard, and read back through
     * getStyle.
     */
    private String source;
    private RecommendItem item;

    public CardWrapper(Context context) {
        this.context = context;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStyle() {
        return source;
    }

    public ClickableCard getCard() {
        return card;
    }

    public void setCard(ClickableCard card) {
        this.card = card;
    }

    /**
     * Replaces any earlier slot; the controller calls below receive this wrapper, and
     * getRecommendItem returns the slot from it.
     */
    public void applySlot(RecommendItem slot) {
        item = slot;
    }

    public RecommendItem getRecommendItem() {
        return item;
    }

    public String getCardName() {
        return getTag();
    }

    /**
     * Looked up on every call rather than cached, so a controller registered later is picked up;
     * null while none is registered.
     */
    private static RecommendController controller() {
        return ServiceRegistry.getInstance().get(RecommendController.class);
    }

    public boolean shouldShow() {
        RecommendController controller = controller();
        // With no controller registered, every card may show.
        return controller == null || controller.canShow(context, this);
    }

    public String getTitle(Context context) {
        return getTag();
    }

    public String getCtaText(Context context) {
        return getButtonText(context);
    }

    /**
     * A card that gives no button background gets the drink card's, under the button's white text.
     */
    public Drawable getCtaBackground(Context context) {
        Drawable background = getBackground(context);
        // Example: when a card's getBackground returns null, the drink card's button background is
        // shown instead; a wrapper with no inner card always takes this fallback.
        return background != null ? background : DrinkManager.getInstance().getButtonBackground(context);
    }

    public Drawable getBannerDrawable(Context context) {
        return getIcon(context);
    }

    public void loadBanner(ImageView view) {
        loadImage(view);
    }

    public void releaseBanner(ImageView view) {
        // Clears only the view's drawable; the card is not told.
        view.setImageDrawable(null);
    }

    public void onImpression(Context context) {
        // The card hears onAttached before the show is reported to the controller.
        onAttached(context);
        RecommendController controller = controller();
        if (controller != null) {
            controller.reportShow(context, this);
        }
    }

    @Override
    public boolean onClick(Context context, Intent intent) {
        RecommendController controller = controller();
        // The click is reported even when no card is set or the card does not handle it, and
        // before the card runs its own click.
        if (controller != null) {
            controller.reportClick(context, this);
        }
        // False when no card is set, else whatever the card returns.
        return card != null && card.onClick(context, intent);
    }

    @Override
    public String getTag() {
        return card != null ? card.getTag() : null;
    }

    @Override
    public String getDescription(Context context) {
        return card != null ? card.getDescription(context) : null;
    }

    @Override
    public boolean isLarge() {
        return card != null && card.isLarge();
    }

    @Override
    public String getButtonText(Context context) {
        return card != null ? card.getButtonText(context) : null;
    }

    @Override
    public Drawable getBackground(Context context) {
        return card != null ? card.getBackground(context) : null;
    }

    @Override
    public String getSubtitle(Context context) {
        return card != null ? card.getSubtitle(context) : null;
    }

    @Override
    public void loadImage(ImageView view) {
        if (card != null) {
            card.loadImage(view);
        }
    }

    @Override
    public void loadIconImage(ImageView view) {
        if (card != null) {
            card.loadIconImage(view);
        }
    }

    @Override
    public Drawable getIcon(Context context) {
        return card != null ? card.getIcon(context) : null;
    }

    @Override
    public void onExpose(Context context) {
        if (card != null) {
            card.onExpose(context);
        }
    }

    @Override
    public void onDismiss() {
        if (card != null) {
            card.onDismiss();
        }
    }

    @Override
    public void onAttached(Context context) {
        if (card != null) {
            card.onAttached(context);
        }
    }

    @Override
    public void onResume() {
        if (card != null) {
            card.onResume();
        }
    }

    @Override
    public void onPause() {
        if (card != null) {
            card.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (card != null) {
            card.onDestroy();
        }
    }

    @Override
    public void onIntent(Intent intent) {
        if (card != null) {
            card.onIntent(intent);
        }
    }

    @Override
    public void onShow() {
        if (card != null) {
            card.onShow();
        }
    }
}
