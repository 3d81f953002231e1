/*
 * Adapts a list of feed cards to a RecyclerView, where each card is a loading placeholder, an ad,
 * a feed item, a group of items or a custom view. getItemViewType and onCreateViewHolder choose
 * the layout, and onBindViewHolder sends each card to a bind method by its CardType. Ad and custom
 * cards are not drawn by their own holders: they get an empty frame, and their real view is
 * inflated or taken from the card and attached into that frame. Colours come from a resource array
 * indexed by ConfigColorType. The first-shown top ad is reported once, either at bind time or
 * later through setVisible(true).
 */
package com.daltedex.tark.funfeed.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.tark.funfeed.R;
import com.daltedex.tark.funfeed.card.AdCard;
import com.daltedex.tark.funfeed.card.Card;
import com.daltedex.tark.funfeed.card.CardTemplate;
import com.daltedex.tark.funfeed.card.CardType;
import com.daltedex.tark.funfeed.card.CardUtils;
import com.daltedex.tark.funfeed.card.CustomCard;
import com.daltedex.tark.funfeed.card.FeedCard;
import com.daltedex.tark.funfeed.card.GroupCard;
import com.daltedex.tark.funfeed.card.GroupItem;
import com.daltedex.tark.funfeed.sdk.EventReporter;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.daltedex.tark.funfeed.utils.FeedImageView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.eldedor.android.mediation.core.AdMediaView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.nativead.AdmobNativeAds;
import com.eldedor.android.mediation.core.nativead.FacebookNativeAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class FunFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself is kept, not a copy, so changes by the data source or by the hide
     * button show up here; a null entry is drawn as a loading row.
     */
    private List<Card> cards;
    private Context context;
    private FeedDataSource feedSource;
    /**
     * Read by every bind method to show or hide a holder's dismiss view.
     */
    private boolean showDismiss;
    /**
     * Set only through setVisible; decides whether a top-ad show is reported at once or held back.
     */
    private boolean isVisible;
    /**
     * Set when the top ad is bound while the list is hidden, and cleared when setVisible(true)
     * reports it.
     */
    private boolean pendingTopAd;
    private AdCard topAdCard;
    /**
     * Cached strip image width in pixels; zero means it has not been worked out yet.
     */
    private int itemWidth;
    /**
     * One resolved colour per ConfigColorType, in resource order; indexing assumes the resource
     * holds at least nine entries.
     */
    private int[] colors;

    /**
     * Each constant carries its index into colors, so the resource array's order must match the
     * declaration order here.
     */
    public enum ConfigColorType {
        card_background_color(0),
        card_banner_title_text_color(1),
        card_strip_title_text_color(2),
        card_sub_text_color(3),
        card_action_text_color(4),
        card_tag_text_color(5),
        group_title_color(6),
        group_item_title_text_color(7),
        card_strip_clicked_title_text_color(8);

        private int type;
        ConfigColorType(int type) { this.type = type; }
        public int getType() { return this.type; }
    }

    /**
     * Holder for the row shown when the card at a position is null.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holds the views of one inflated ad template; instances are cached as tags on the ad frame,
     * one per template and ad variant, rather than as the RecyclerView holder.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        public TextView bannerTitle;
        public TextView stripTitle;
        public TextView description;
        public TextView tagView;
        public TextView actionView;
        public ImageView hideButton;
        public AdMediaView mediaView;
        public View dismissView;
        public RelativeLayout textContent;
        public RelativeLayout mainLayout;
        public RelativeLayout controlLayout;

        /**
         * Created lazily by bindAdmobAd to wrap mainLayout; at most one of the two is used for a
         * given holder.
         */
        public NativeAppInstallAdView installAdView;
        public NativeContentAdView contentAdView;

        public AdViewHolder(View itemView) {
            super(itemView);
            mediaView = itemView.findViewById(R.id.card_image);
            textContent = itemView.findViewById(R.id.card_text_content_layout);
            actionView = itemView.findViewById(R.id.card_action);
            hideButton = itemView.findViewById(R.id.ad_hide);
            bannerTitle = itemView.findViewById(R.id.banner_card_title);
            stripTitle = itemView.findViewById(R.id.strip_card_title);
            description = itemView.findViewById(R.id.card_description);
            tagView = itemView.findViewById(R.id.card_tag);
            mainLayout = itemView.findViewById(R.id.main_layout);
            controlLayout = itemView.findViewById(R.id.control_layout);
        }

        /**
         * Banner templates have a banner title and strip templates a strip title, so whichever
         * exists is returned, with the banner title winning if both do.
         */
        public TextView getTitleView() {
            return bannerTitle != null ? bannerTitle : stripTitle;
        }

        /**
         * Returns whichever native ad wrapper bindAdmobAd has created, preferring the install
         * view; null for ads that are not wrapped.
         */
        public NativeAdView getNativeAdView() {
            return installAdView != null ? installAdView : contentAdView;
        }
    }

    /**
     * Holder for feed-card templates; any of the optional image and title views may be missing,
     * depending on the inflated layout.
     */
    static class FeedViewHolder extends RecyclerView.ViewHolder {
        public TextView bannerTitle;
        public TextView stripTitle;
        public TextView description;
        public FeedImageView image;
        public FeedImageView image1;
        public FeedImageView image2;
        public TextView actionView;
        public View cardLayout;
        public View dismissView;
        /**
         * position and itemId record what was last bound, so bindFeedCard can skip rebinding the
         * same card at the same place.
         */
        public int position;
        public String itemId;

        public FeedViewHolder(View itemView) {
            super(itemView);
            bannerTitle = itemView.findViewById(R.id.banner_card_title);
            stripTitle = itemView.findViewById(R.id.strip_card_title);
            actionView = itemView.findViewById(R.id.card_action);
            description = itemView.findViewById(R.id.card_description);
            image = itemView.findViewById(R.id.card_image);
            image1 = itemView.findViewById(R.id.card_image1);
            image2 = itemView.findViewById(R.id.card_image2);
            cardLayout = itemView.findViewById(R.id.layout);
        }

        private TextView getTitleView() {
            return bannerTitle != null ? bannerTitle : stripTitle;
        }
    }

    /**
     * Bare frame used for ad and custom cards, which attach their real view into it at bind time.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for group cards; grid children are created on demand and reused across binds.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView actionView;
        public GridLayout gridLayout;
        public int position;
        /**
         * Kept in the same order as the grid's children, one per group item, each with its
         * GroupItemHolder as its tag.
         */
        public List<View> itemViews;
        public View dismissView;
        public RelativeLayout mainLayout;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.group_card_title);
            actionView = itemView.findViewById(R.id.card_action);
            gridLayout = itemView.findViewById(R.id.card_grid_layout);
            mainLayout = itemView.findViewById(R.id.main_layout);
            itemViews = new ArrayList<>();
        }
    }

    /**
     * Tag stored on each group item view so a reused view's title and image can be found without
     * another lookup.
     */
    static class GroupItemHolder {
        public TextView title;
        public FeedImageView image;
    }

    /**
     * Shows the given list, which the data source fills; the row colours come from
     * R.array.feed_card_colors, in ConfigColorType order.
     */
    public FunFeedAdapter(Context context, List<Card> cards, FeedDataSource feedSource) {
        this.context = context;
        this.cards = cards;
        this.feedSource = feedSource;
        // Colours missing from the resource fall back to black, and the TypedArray is recycled
        // once read, as the framework expects.
        TypedArray array = context.getResources().obtainTypedArray(R.array.feed_card_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
    }

    /**
     * The host tells whether the list is on screen; a top-ad show bound while hidden is reported
     * when it becomes visible.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
        // Only a pending top-ad show is reported here, and only once, because the flag is cleared
        // before reporting.
        if (visible && pendingTopAd) {
            pendingTopAd = false;
            reportTopAdShow();
        }
    }

    /**
     * Three strip images fit across the screen: from the width the list's horizontal padding and
     * the group's inner padding, each on both sides, are taken away, then the rest is split by
     * three. For example, 1080 px wide with 16 px and 8 px paddings gives (1080 - 48) / 3 = 344.
     */
    private int getStripWidth() {
        if (itemWidth == 0) {
            int paddings = context.getResources().getDimensionPixelOffset(R.dimen.feeds_recycler_view_padding_horizontal) * 2
                    + context.getResources().getDimensionPixelOffset(R.dimen.feeds_image_group_internal_padding) * 2;
            // Worked out once and cached; it uses the display width, not the list's measured
            // width.
            itemWidth = (context.getResources().getDisplayMetrics().widthPixels - paddings) / 3;
        }
        return itemWidth;
    }

    /**
     * Negative view types are reserved: -1 for a null card, -3 for a group, and -2 for ads and any
     * other type, custom cards included. Feed cards use their template id, so feed template ids
     * must not be -1, -2, -3 or -4.
     */
    @Override
    public int getItemViewType(int position) {
        Card card = cards.get(position);
        if (card == null) {
            return -1;
        }
        if (card.getType() == CardType.AD) {
            return -2;
        } else if (card.getType() == CardType.FEED) {
            return card.getTemplateId();
        } else if (card.getType() == CardType.GROUP) {
            return -3;
        } else {
            return -2;
        }
    }

    /**
     * A view type that isn't reserved is taken as a card template id and its layout is inflated as
     * a FeedViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(context).inflate(R.layout.feed_item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == -2 || viewType == -4) {
            View view = LayoutInflater.from(context).inflate(R.layout.empty_feed_frame_layout, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == -3) {
            View view = LayoutInflater.from(context).inflate(CardTemplate.getResourceId(CardTemplate.GROUP_NORMAL.getTemplateId()), parent, false);
            return new GroupViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(CardTemplate.getResourceId(viewType), parent, false);
            return new FeedViewHolder(view);
        }
    }

    /**
     * The holder's class was picked from the same card's view type, so each cast below matches
     * what onCreateViewHolder built.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Card card = cards.get(position);

        // Rows after the first pass the previous card's colour to applyColor; the first row, and a
        // row after a loading row, use the one-argument form.
        if (position != 0 && cards.get(position - 1) != null) {
            CardUtils.applyColor(context, card, cards.get(position - 1).getColor());
        } else {
            CardUtils.applyColor(context, card);
        }

        // Custom cards reach here with an EmptyViewHolder, and only their frame view is used.
        if (card == null) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (card.getType() == CardType.AD) {
            bindAdCard((ViewGroup) holder.itemView, (AdCard) card);
        } else if (card.getType() == CardType.FEED) {
            bindFeedCard((FeedViewHolder) holder, (FeedCard) card, position);
        } else if (card.getType() == CardType.GROUP){
            bindGroupCard((GroupViewHolder) holder, (GroupCard) card, position);
        } else if (card.getType() == CardType.CUSTOM) {
            bindCustomCard(holder.itemView, (CustomCard) card);
        }

        // An ad card collects impression data only once an ad has been attached to it, so an
        // unfilled ad slot records nothing.
        if (card != null) {
            if (card.getType() == CardType.AD) {
                if (((AdCard) card).getAd() != null) {
                    card.collectImpressionData();
                }
            } else {
                card.collectImpressionData();
            }
        }
    }

    /**
     * A null list is treated as empty.
     */
    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * Fills an ad frame: a card without an ad takes the first ad the data source returns for it,
     * then a cached holder for the ad's template and variant is found or built, its views are
     * coloured and filled, and click handling is registered. If no ad is available the frame is
     * hidden by attachView(null).
     */
    public void bindAdCard(final ViewGroup parentView, final AdCard adCard) {
        FunFeedManager.getInstance().reportEvent(Log.DEBUG, "funfeed_ad", "bindAdCard:" + adCard.getAdPosition());
        // The ad is fetched only on the first bind; later binds reuse the ad stored on the card,
        // so a scrolled-back row keeps the same ad.
        if (adCard.getAd() == null) {
            List<NativeAds> ads = feedSource.getAds(adCard);
            if (ads != null && ads.size() > 0) {
                NativeAds nativeAd = ads.get(0);
                if (nativeAd != null) {
                    FunFeedManager.getInstance().reportEvent(Log.DEBUG, "funfeed_ad", "show ad:" + nativeAd);
                    adCard.setAd(nativeAd);
                    adCard.setDataOrigin(feedSource.getDataOrigin());
                    EventReporter eventReporter = FunFeedManager.getInstance().getEventReporter();
                    // Only a freshly loaded ad at ad position 0 counts as the top ad; if the list
                    // is hidden the show is deferred until setVisible(true).
                    if (adCard.getAdPosition() == 0 && eventReporter != null && !adCard.getIsCached()) {
                        topAdCard = adCard;
                        if (isVisible) {
                            reportTopAdShow();
                        } else {
                            pendingTopAd = true;
                        }
                    }
                    // Each fresh banner-template ad logs AD_HIDE_SHOW, since banner layouts are
                    // the ones shown with a hide button here.
                    if (adCard.getTemplateId() == CardTemplate.AD_BANNER_NORMAL.getTemplateId() && eventReporter != null) {
                        eventReporter.trackEvent("AD_HIDE_SHOW", true);
                    }
                }
            }
        }

        // The holder is looked up by a tag key that joins template (banner or strip) with ad
        // variant: ads of type 4, which are cast to AdmobNativeAds, split into install (admob type
        // 0) and content, and all other ads share one key.
        final NativeAds ad = adCard.getAd();
        AdViewHolder holder = null;
        if (ad != null) {
            int templateId = adCard.getTemplateId();
            if (templateId == CardTemplate.AD_BANNER_NORMAL.getTemplateId()) {
                if (ad.getAdsType() == 4) {
                    if (((AdmobNativeAds) ad).getAdmobAdsType() == 0) {
                        //AppInstallAds
                        holder = (AdViewHolder) parentView.getTag(R.integer.ad_banner_admob_install);
                    } else {
                        holder = (AdViewHolder) parentView.getTag(R.integer.ad_banner_admob_content);
                    }
                } else {
                    holder = (AdViewHolder) parentView.getTag(R.integer.ad_banner_normal);
                }
            } else {
                if (ad.getAdsType() == 4) {
                    if (((AdmobNativeAds) ad).getAdmobAdsType() == 0) {
                        //AppInstallAds
                        holder = (AdViewHolder) parentView.getTag(R.integer.ad_stripe_admob_install);
                    } else {
                        holder = (AdViewHolder) parentView.getTag(R.integer.ad_stripe_admob_content);
                    }
                } else {
                    holder = (AdViewHolder) parentView.getTag(R.integer.ad_stripe_normal);
                }
            }
            // On a cache miss the template is inflated; other ads are cached under their key here,
            // while type 4 ads are cached by bindAdmobAd, and if that fails the method returns and
            // the frame is left as it was.
            if (holder == null) {
                if (templateId == CardTemplate.AD_BANNER_NORMAL.getTemplateId()) {
                    View view = LayoutInflater.from(context).inflate(CardTemplate.getResourceId(adCard.getTemplateId()), parentView, false);
                    holder = new AdViewHolder(view);

                    // The boolean tells bindAdmobAd whether to store the holder under a banner key
                    // or a strip key.
                    if (ad.getAdsType() == 4) {
                        if (!bindAdmobAd(parentView, holder, ad, true)) {
                            return;
                        }
                    } else {
                        parentView.setTag(R.integer.ad_banner_normal, holder);
                    }
                } else {
                    View view = LayoutInflater.from(context).inflate(CardTemplate.getResourceId(adCard.getTemplateId()), parentView, false);
                    holder = new AdViewHolder(view);

                    if (ad.getAdsType() == 4) {
                        if (!bindAdmobAd(parentView, holder, ad, false)) {
                            return;
                        }
                    } else {
                        parentView.setTag(R.integer.ad_stripe_normal, holder);
                    }
                }
            }

            // The tag view is dereferenced here without a null check, so every ad template must
            // have a card_tag view.
            holder.mainLayout.setBackgroundColor(colors[ConfigColorType.card_background_color.getType()]);
            holder.tagView.setTextColor(colors[ConfigColorType.card_tag_text_color.getType()]);
            if (holder.bannerTitle != null) {
                holder.bannerTitle.setTextColor(colors[ConfigColorType.card_banner_title_text_color.getType()]);
                holder.bannerTitle.setText(ad.getTitle());
            }
            if (holder.stripTitle != null) {
                holder.stripTitle.setTextColor(colors[ConfigColorType.card_strip_title_text_color.getType()]);
                holder.stripTitle.setText(ad.getTitle());
                // The description depends on the posted line count below, so a two-line strip
                // title leaves no room for it.
                final AdViewHolder finalHolder = holder;
                // getLineCount is only valid after layout, so the check is posted. The description
                // is filled in only when the strip title fits on one line, and emptied otherwise.
                holder.stripTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalHolder.stripTitle.getLineCount() == 1) {
                            finalHolder.stripTitle.setMinLines(1);
                            if (finalHolder.description != null) {
                                finalHolder.description.setTextColor(colors[ConfigColorType.card_sub_text_color.getType()]);
                                finalHolder.description.setText(ad.getDescription());
                            }
                        } else if (finalHolder.description != null) {
                            finalHolder.description.setText(null);
                        }
                    }
                });
            }

            // Strip-template media takes the same cached one-third width as feed strip images.
            if (holder.mediaView != null) {
                if (templateId == CardTemplate.AD_STRIP_NORMAL.getTemplateId()) {
                    holder.mediaView.getLayoutParams().width = getStripWidth();
                }
                holder.mediaView.invalidate();

                final AdViewHolder finalHolder1 = holder;
                // Giving the media view its ad is deferred to the view's message queue, so it runs
                // after this method returns and the holder's view has been attached to the frame.
                holder.mediaView.post(new Runnable() {
                    @Override
                    public void run() {
                        finalHolder1.mediaView.setNativeAd(ad);
                    }
                });
            }
            if (holder.actionView != null) {
                holder.actionView.setTextColor(colors[ConfigColorType.card_action_text_color.getType()]);
                // An empty action title leaves whatever text the reused action view already had.
                if (!TextUtils.isEmpty(ad.getActionTitle())) {
                    holder.actionView.setText(ad.getActionTitle());
                }
            }

            if (holder.tagView != null) {
                holder.tagView.setText("AD");
            }

            if (holder.dismissView != null) {
                if (showDismiss) {
                    holder.dismissView.setVisibility(View.VISIBLE);
                } else {
                    holder.dismissView.setVisibility(View.GONE);
                }
            }

            // Click registration depends on the ad class: type 4 ads hand their ad object to the
            // wrapping native ad view, type 1 ads, cast to FacebookNativeAds, register the main
            // layout with the title, description, media and action views that exist, and all
            // others register the main layout as a click view.
            if (ad.getAdsType() == 4) {
                NativeAdView nativeAdView = holder.getNativeAdView();
                if (nativeAdView != null) {
                    nativeAdView.setNativeAd(((AdmobNativeAds) ad).getAds());
                }
            } else if (ad.getAdsType() == 1) {
                List<View> clickableViews = new ArrayList<>();
                if (holder.stripTitle != null) {
                    clickableViews.add(holder.stripTitle);
                }
                if (holder.bannerTitle != null) {
                    clickableViews.add(holder.bannerTitle);
                }
                if (holder.description != null) {
                    clickableViews.add(holder.description);
                }
                if (holder.mediaView != null) {
                    clickableViews.add(holder.mediaView);
                }
                if (holder.actionView != null) {
                    clickableViews.add(holder.actionView);
                }
                FacebookNativeAds facebookNativeAds = (FacebookNativeAds) ad;
                facebookNativeAds.getFacebookAds().registerViewForInteraction(holder.mainLayout, clickableViews);
            } else {
                ad.registerClickView(context, holder.mainLayout);
            }

            // Clicks reported by the ad are passed on to the card's own click handling.
            ad.setOnAdsClickListener(new Ads.OnAdsClickListener() {
                @Override
                public void onAdsClick() {
                    adCard.onClick(context);
                }
            });

            if (holder.hideButton != null) {
                // Removing by object takes out this card wherever it now sits, and the full
                // refresh rebinds every row, because positions after it shift.
                holder.hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card itself is removed, and the whole list is then redrawn.
                        if (cards != null && !cards.isEmpty()) {
                            cards.remove(adCard);
                        }
                        notifyDataSetChanged();

                        FunFeedManager.getInstance().getEventReporter().trackEvent("AD_HIDE_CLICK", true);
                    }
                });
            }
        }

        // A null holder means no ad, so the frame is hidden; otherwise the holder's view replaces
        // whatever the frame held.
        if (holder == null) {
            attachView(parentView, null);
        } else {
            attachView(parentView, holder.itemView);
        }
    }

    /**
     * Wraps an ad holder's main layout in the matching native ad view (install for admob type 0,
     * content otherwise), maps the title, description, action and media views as the ad's assets,
     * binds the ad, and caches the holder on the frame. It returns false if any step throws, and
     * then nothing is cached.
     */
    public boolean bindAdmobAd(ViewGroup parentView, AdViewHolder holder, Ads ad, boolean isBannerAds) {
        NativeAd nativeAd = ((AdmobNativeAds) ad).getAds();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        try {
            if (((AdmobNativeAds) ad).getAdmobAdsType() == 0) {
                //install
                if (holder.installAdView == null) {
                    // Built only once per holder. Clearing controlLayout first detaches its
                    // children; if mainLayout still had another parent, addView would throw and
                    // the catch would return false.
                    holder.installAdView = new NativeAppInstallAdView(context);
                    holder.controlLayout.removeAllViews();
                    holder.installAdView.addView(holder.mainLayout);
                    holder.controlLayout.addView(holder.installAdView);
                    holder.installAdView.setLayoutParams(params);
                }
                if (holder.getTitleView() != null) {
                    holder.installAdView.setHeadlineView(holder.getTitleView());
                }
                if (holder.description != null) {
                    holder.installAdView.setBodyView(holder.description);
                }
                if (holder.actionView != null) {
                    holder.installAdView.setCallToActionView(holder.actionView);
                }
                if (holder.mediaView != null) {
                    holder.installAdView.setImageView(holder.mediaView);
                }
                // Asset views are set before the ad is bound, and again on each call, so a reused
                // wrapper always points at this holder's views.
                holder.installAdView.setNativeAd(nativeAd);

                // The tag key must match the one bindAdCard looks up for the same template and
                // variant, or the holder would be rebuilt on each bind.
                if (isBannerAds) {
                    parentView.setTag(R.integer.ad_banner_admob_install, holder);
                } else {
                    parentView.setTag(R.integer.ad_stripe_admob_install, holder);
                }
            } else {
                //content
                if (holder.contentAdView == null) {
                    holder.contentAdView = new NativeContentAdView(context);
                    holder.controlLayout.removeAllViews();
                    holder.contentAdView.addView(holder.mainLayout);
                    holder.controlLayout.addView(holder.contentAdView);
                    holder.contentAdView.setLayoutParams(params);
                }
                if (holder.getTitleView() != null) {
                    holder.contentAdView.setHeadlineView(holder.getTitleView());
                }
                if (holder.description != null) {
                    holder.contentAdView.setBodyView(holder.description);
                }
                if (holder.actionView != null) {
                    holder.contentAdView.setCallToActionView(holder.actionView);
                }
                if (holder.mediaView != null) {
                    holder.contentAdView.setImageView(holder.mediaView);
                }
                holder.contentAdView.setNativeAd(nativeAd);
                if (isBannerAds) {
                    parentView.setTag(R.integer.ad_banner_admob_content, holder);
                } else {
                    parentView.setTag(R.integer.ad_stripe_admob_content, holder);
                }
            }
            // Reached only when every call above succeeded; any exception, from a failed cast or
            // from the ad views, falls through to false.
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Binds a group card: header text and colours, the card's click, then grows or shrinks the
     * grid to one view per item and rebinds each one.
     */
    public void bindGroupCard(GroupViewHolder holder, final GroupCard groupCard, final int position) {
        holder.titleView.setText(groupCard.getTitle());
        holder.actionView.setText(groupCard.getActionTitle());
        holder.position = position;

        holder.mainLayout.setBackgroundColor(colors[ConfigColorType.card_background_color.getType()]);

        // The clicked colour is used only when the card has a recorded click and the data source
        // has click recording switched on.
        if (groupCard.isClickRecorded() && feedSource.isClickRecordEnabled()) {
            holder.titleView.setTextColor(colors[ConfigColorType.card_strip_clicked_title_text_color.getType()]);
        } else {
            holder.titleView.setTextColor(colors[ConfigColorType.group_title_color.getType()]);
        }
        holder.actionView.setTextColor(colors[ConfigColorType.card_action_text_color.getType()]);

        // Without an action title the action is hidden and the card takes no click.
        if (!TextUtils.isEmpty(groupCard.getActionTitle())) {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(groupCard.getOnClickListener(context, this));
        } else {
            holder.actionView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }

        // Only the difference is changed: with 5 views and 3 items the last 2 are removed, and
        // with 3 views and 5 items views are made for items 3 and 4. The views kept are rebound
        // below.
        int currentViewSize = holder.itemViews.size();
        int newItemSize = groupCard.getItems().size();
        if (currentViewSize != newItemSize) {
            if (currentViewSize < newItemSize) {
               addGroupItems(groupCard, holder.gridLayout, holder.itemViews, newItemSize - currentViewSize);
            } else {
                // Grid children and itemViews are kept parallel, so the same tail range is removed
                // from both.
                holder.gridLayout.removeViews(newItemSize, currentViewSize - newItemSize);
                List<View> deleteViews = new ArrayList<>();
                for (int i = newItemSize; i < currentViewSize; i++) {
                    deleteViews.add(holder.itemViews.get(i));
                }
                holder.itemViews.removeAll(deleteViews);
            }
        }

        // Every remaining view is rebound, because reused views still carry the previous card's
        // text, image, counts and click handlers.
        for (int i = 0; i < holder.itemViews.size(); i++) {
            GroupItemHolder itemHolder = (GroupItemHolder) holder.itemViews.get(i).getTag();
            // The old image is cleared first so a reused view doesn't show the previous item's
            // picture while the new one loads.
            itemHolder.image.setImageDrawable(null);
            // Font-template items load with createImageOptions, which caches on disk; the others
            // use the image view's default options.
            if (groupCard.getItems().get(i).getTemplateId() == CardTemplate.GROUP_ITEM_FONT_NORMAL.getTemplateId()) {
                itemHolder.image.loadImage(groupCard.getItems().get(i).getImage(), createImageOptions());
            } else {
                itemHolder.image.loadImage(groupCard.getItems().get(i).getImage());
            }
            bindGroupItem(holder.itemViews.get(i), itemHolder, groupCard, groupCard.getItems().get(i));
        }

        // Group holders are shown the same dismiss rule as ads and feed cards.
        if (holder.dismissView != null) {
            if (showDismiss) {
                holder.dismissView.setVisibility(View.VISIBLE);
            } else {
                holder.dismissView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The card's view is created only once and reused on later binds, being moved into whichever
     * frame is now bound.
     */
    public void bindCustomCard(View parentView, CustomCard card) {
        if (card.getView() == null) {
            card.createView();
        }
        attachView(parentView, card.getView());
    }

    /**
     * Puts one view into a frame as its only child and shows the frame, or hides the frame when
     * the view is null or not visible.
     */
    public void attachView(View parentView, View view) {

        ((ViewGroup) parentView).removeAllViews();

        // A hidden child hides the whole frame, so the row takes no space.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            parentView.setVisibility(View.GONE);
        } else {
            ((ViewGroup) parentView).removeAllViews();
            // A view still held by another frame can't be added again, so that old parent is
            // emptied first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            ((ViewGroup) parentView).addView(view);
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a feed card, skipping the work when the holder already shows this card at this
     * position. It rebinds when the position changed, when it is the top row, when the card has no
     * id, or when the id differs from the one stored.
     */
    public void bindFeedCard(FeedViewHolder holder, final FeedCard card, int position) {
        // For example, a holder last bound to id "a" at position 4 and bound again to "a" at 4 is
        // left untouched; at position 0 it is always redrawn.
        if (holder.position != position || position == 0 || card.getId() == null || !card.getId().equals(holder.itemId)) {
            CardUtils.applyColor(context, card);
            holder.actionView.setText(null);
            holder.getTitleView().setText(null);
            holder.description.setText(null);
            holder.image.setImageDrawable(null);
            if (holder.image1 != null) {
                holder.image1.setImageDrawable(null);
            }
            if (holder.image2 != null) {
                holder.image2.setImageDrawable(null);
            }
            // Old text and images were cleared above, so a skipped image or hidden view can't show
            // the previous card's data.
            holder.cardLayout.setOnClickListener(card.getOnClickListener(context, this));

            holder.cardLayout.setBackgroundColor(colors[ConfigColorType.card_background_color.getType()]);
            holder.position = position;
            holder.itemId = card.getId();

            // With no main image URL the image view is hidden; with one, strip templates also take
            // the shared one-third width before loading.
            if (TextUtils.isEmpty(card.getImageUrl())) {
                if (holder.image != null) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                if (holder.image != null) {
                    holder.image.setVisibility(View.VISIBLE);
                    if (card.getTemplateId() == CardTemplate.FEED_STRIP_NORMAL.getTemplateId()) {
                        holder.image.getLayoutParams().width = getStripWidth();
                    }
                    ImageLoader.getInstance().displayImage(card.getImageUrl(), holder.image);
                }
            }
            // Second and third images are loaded only when both the URL and the view exist;
            // otherwise they stay cleared.
            if (!TextUtils.isEmpty(card.getImageUrl1())) {
                if (holder.image1 != null) {
                    ImageLoader.getInstance().displayImage(card.getImageUrl1(), holder.image1);
                }
            }
            if (!TextUtils.isEmpty(card.getImageUrl2())) {
                if (holder.image2 != null) {
                    ImageLoader.getInstance().displayImage(card.getImageUrl2(), holder.image2);
                }
            }

            // setTextOrHide hides a view when its text is empty, so the title and description
            // collapse for missing text.
            setTextOrHide(holder.getTitleView(), card.getTitle());
            setTextOrHide(holder.description, card.getDescription());
            setTextOrHide(holder.actionView, card.getActionTitle());
            // The action view is shown again whatever setTextOrHide did, so an empty action title
            // leaves it visible but blank.
            holder.actionView.setVisibility(View.VISIBLE);
            holder.description.setTextColor(colors[ConfigColorType.card_sub_text_color.getType()]);
            holder.actionView.setTextColor(colors[ConfigColorType.card_action_text_color.getType()]);
            // Title colour follows the same clicked rule as group cards, using the banner or strip
            // colour for an unclicked card.
            if (holder.bannerTitle != null) {
                if (card.isClickRecorded() && feedSource.isClickRecordEnabled()) {
                    holder.bannerTitle.setTextColor(colors[ConfigColorType.card_strip_clicked_title_text_color.getType()]);
                } else {
                    holder.bannerTitle.setTextColor(colors[ConfigColorType.card_banner_title_text_color.getType()]);
                }
            } else if (holder.stripTitle != null) {
                if (card.isClickRecorded() && feedSource.isClickRecordEnabled()) {
                    holder.stripTitle.setTextColor(colors[ConfigColorType.card_strip_clicked_title_text_color.getType()]);
                } else {
                    holder.stripTitle.setTextColor(colors[ConfigColorType.card_strip_title_text_color.getType()]);
                }
            }

            if (holder.dismissView != null) {
                if (showDismiss) {
                    holder.dismissView.setVisibility(View.VISIBLE);
                } else {
                    holder.dismissView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null view is ignored; empty or null text hides the view without clearing its old text.
     */
    public void setTextOrHide(TextView textView, String text) {
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the top-ad show event, with the data source's origin as a prefix when it has one: an
     * origin "abc" gives abc_NEWS_FEED_AD_0_SHOW.
     */
    protected void reportTopAdShow() {
        String topAdImpressionEvent;
        if (feedSource.getDataOrigin() == null) {
            topAdImpressionEvent = "NEWS_FEED_AD_0_SHOW";
        } else {
            topAdImpressionEvent = feedSource.getDataOrigin() + "_NEWS_FEED_AD_0_SHOW";
        }
        EventReporter eventReporter = FunFeedManager.getInstance().getEventReporter();
        FunFeedManager.getInstance().reportEvent(Log.DEBUG, "funfeed_data_collect", "top ad show:" + topAdImpressionEvent);
        eventReporter.trackEvent(topAdImpressionEvent, true);
    }

    /**
     * Inflates views for the last addItemCount items, places them in the grid, binds them and
     * appends them to itemViews, so itemViews must already match the first items.size() -
     * addItemCount items.
     */
    private void addGroupItems(GroupCard groupCard, GridLayout gridLayout, List<View> itemViews, int addItemCount) {
        boolean fontPadding = false;
        List<GroupItem> items = groupCard.getItems();
        // Whether the first item uses the font template decides image options and icon margins for
        // every item added in this call.
        if (items != null && items.size() > 0) {
            if (items.get(0).getTemplateId() == CardTemplate.GROUP_ITEM_FONT_NORMAL.getTemplateId()) {
                fontPadding = true;
            }
        }

        // Both grid margins are the frame margin less the item shadow width, so shadows can
        // overhang the frame edge.
        RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
        int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.group_frame_margin_left_v2) - context.getResources().getDimensionPixelSize(R.dimen.group_item_shadow_width_v2);
        // The gap between two columns less both items' shadows; half of it goes on each side of
        // the gap.
        int layoutMargin = context.getResources().getDimensionPixelSize(R.dimen.group_frame_item_horizontal_spacing_v2) - context.getResources().getDimensionPixelSize(R.dimen.group_item_shadow_width_v2) * 2;

        int padding = context.getResources().getDimensionPixelSize(R.dimen.feeds_recycler_view_padding_horizontal);
        groupParams.rightMargin = leftMargin;
        groupParams.leftMargin = leftMargin;
        gridLayout.setLayoutParams(groupParams);

        int width = context.getResources().getDisplayMetrics().widthPixels;

        int columnIndex = 0;
        // Adding starts at the first item that has no view yet, so new views line up with their
        // items.
        for (int i = items.size() - addItemCount; i < items.size(); i++) {
            final GroupItem item = items.get(i);
            View view;
            // One-column items share a row; wider items take the whole row.
            int columnSpan = CardTemplate.getColumnSpan(item.getTemplateId());
            item.setColor(groupCard.getColor());
            if (columnSpan == 1) {
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                // A half-row item takes half of what is left after the margins, paddings and gap.
                // For example, width 1080, margin 10, padding 16 and gap 12 give (1080 - 20 - 32 -
                // 12) / 2 = 508.
                params.width = (width - leftMargin * 2 - padding * 2 - layoutMargin) / 2;
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
                // Columns alternate left then right, starting with left on each call, so the left
                // item gets its half gap on the right and the right item on the left.
                if (columnIndex == 0) {
                    params.rightMargin = layoutMargin / 2;
                } else {
                    params.leftMargin = layoutMargin / 2;
                }

                view = View.inflate(context, CardTemplate.getResourceId(item.getTemplateId()), null);
                gridLayout.addView(view, params);
                columnIndex = columnIndex == 0 ? 1 : 0;
            } else {
                view = View.inflate(context, CardTemplate.getResourceId(item.getTemplateId()), null);
                gridLayout.addView(view, GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.WRAP_CONTENT);
            }

            GroupItemHolder holder = new GroupItemHolder();
            holder.title = view.findViewById(R.id.card_item_title);
            holder.image = view.findViewById(R.id.card_item_image);

            ImageView interestIcon = view.findViewById(R.id.interest_iv);
            ImageView downloadIcon = view.findViewById(R.id.action_iv);

            // For font items the interest and download icons are moved right by the shadow width
            // plus the image margin.
            if (fontPadding) {
                holder.image.loadImage(item.getImage(), createImageOptions());
                RelativeLayout.LayoutParams interestLayoutParams = (RelativeLayout.LayoutParams) interestIcon.getLayoutParams();
                int margin = context.getResources().getDimensionPixelOffset(R.dimen.group_item_shadow_width) + context.getResources().getDimensionPixelSize(R.dimen.item_image_margin_left);
                interestLayoutParams.leftMargin = margin;
                interestIcon.setLayoutParams(interestLayoutParams);

                RelativeLayout.LayoutParams downloadLayoutParams = (RelativeLayout.LayoutParams) downloadIcon.getLayoutParams();
                downloadLayoutParams.leftMargin = margin;
                downloadIcon.setLayoutParams(downloadLayoutParams);
            } else {
                holder.image.loadImage(item.getImage());
            }
            bindGroupItem(view, holder, groupCard, item);
            // The holder is stored as the view's tag because bindGroupCard reads it back when the
            // view is reused.
            view.setTag(holder);
            itemViews.add(view);
        }
    }

    /**
     * Binds one group item's view, new or reused: title, colour, click, counts and interest.
     */
    private void bindGroupItem(View view, GroupItemHolder holder, GroupCard groupCard, final GroupItem item) {
        // Interest and download count views are used without a null check, so every group item
        // layout must contain them; the colour view, interest icon and click layout are optional.
        View colorView = view.findViewById(R.id.color_view);
        ImageView interestIcon = view.findViewById(R.id.interest_iv);
        TextView interestCount = view.findViewById(R.id.interest_tv);
        TextView downloadText = view.findViewById(R.id.action_tv);
        View clickLayout = view.findViewById(R.id.click_layout);

        // The item keeps a reference to its current image view, which is reassigned on each rebind
        // of a reused view.
        item.setBanner(holder.image);

        int col = CardUtils.applyColor(context, groupCard);

        if (holder.title != null) {
            holder.title.setTextColor(colors[ConfigColorType.group_item_title_text_color.getType()]);
            holder.title.setText(item.getTitle());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardUtils.reportClick(item.getReportClickUrl(), null);
                item.onClick(context);
            }
        });
        if (colorView != null) {
            colorView.setBackgroundColor(col);
        }

        // Counts are turned into strings, since an int passed to setText would be read as a
        // resource id.
        interestCount.setText(item.getInterestCount() + "");
        downloadText.setText(item.getDownloadCount() + "");

        // The interest click area is wired only when the layout has both the icon and a click
        // layout.
        if (interestIcon != null) {
            CardUtils.bindInterestIcon(context, item, interestIcon);
            if (clickLayout != null) {
                clickLayout.setOnClickListener(item.getInterestClickListener(context, interestIcon, interestCount));
            }
        }
    }

    /**
     * Builds image options that cache on disk; the post-processor hands each bitmap back
     * unchanged.
     */
    public DisplayImageOptions createImageOptions() {
        BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return bitmap;
            }
        };
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .postProcessor(processor)
                .build();
        return options;
    }

    /**
     * Records impressions for ad cards in the inclusive range start to end. The loop stops at the
     * first index outside the list, so a negative start records nothing and an end past the last
     * card is cut off.
     */
    public void recordAdImpressions(int start, int end) {
        for (int i = start; i <= end; ++i) {
            // Null loading cards and non-ad cards inside the range are skipped.
            if (i >= 0 && i < cards.size()) {
                Card card = cards.get(i);
                if (card != null && card.getType() == CardType.AD) {
                    ((AdCard)card).recordAdImpression(context);
                }
            } else {
                return;
            }
        }
    }
}
