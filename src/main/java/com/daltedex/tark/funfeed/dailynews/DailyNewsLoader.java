/*
 * Chooses which daily-news card to show, keeping a current item and one prepared next item. Cards
 * come from an on-disk cache, or from a remote feed that is fetched asynchronously and replaces
 * the in-memory list when it returns. Shown cards are tracked in preferences as a '###'-joined id
 * list plus a shown time per id. markShown, called from DailyNewsItem.reportShown, records the
 * card, promotes the next item and refills.
 */
package com.daltedex.tark.funfeed.dailynews;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.tark.funfeed.card.Card;
import com.daltedex.tark.funfeed.card.FeedCard;
import com.daltedex.tark.funfeed.sdk.CacheDirProvider;
import com.daltedex.tark.funfeed.sdk.FeedDataProcessor;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.daltedex.tark.funfeed.utils.CacheManager;
import com.daltedex.tark.funfeed.utils.CollectionHelper;
import com.daltedex.tark.funfeed.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DailyNewsLoader {

    private CacheManager cacheManager;

    private PreferenceHelper prefs;
    /**
     * Filled from preferences only while empty, and added to by markShown.
     */
    private HashSet<String> shownIds = new HashSet<>();
    private HashSet<String> excludedIds = new HashSet<>();

    private DailyNewsItem currentItem;
    private DailyNewsItem nextItem;
    /**
     * Filled from the cache only while empty, and replaced as a whole by a successful remote
     * fetch.
     */
    private List<FeedCard> feedCards = new ArrayList<>();

    public DailyNewsLoader() {
        prefs = new PreferenceHelper("fun_feed_daily_news");
    }

    /**
     * Returns the current item only once its image has loaded; otherwise it prepares items and
     * returns null, so a caller gets an item on a later call after the image arrives.
     */
    public DailyNewsItem getItem() {
        DailyNewsItem item = null;
        if (currentItem != null && currentItem.getImage() != null) {
            item = currentItem;
        } else {
            prepareItems();
        }

        return item;
    }

    private void prepareItems() {
        Context appContext = FunFeedManager.getInstance().getAppContext();
        // Without an app context nothing is loaded and no item is made.
        if (appContext == null) {
            return;
        }

        loadShownIds();
        loadFeedCards();

        // With both items held there is nothing to pick; making the next item again would start
        // its image load again.
        if (!CollectionHelper.isNotEmpty(feedCards) || (currentItem != null && nextItem != null)) {
            return;
        }

        // Cards are tried in list order; the first eligible one fills an empty current slot, the
        // next fills nextItem, and then the loop stops. Example: with no items held and cards A
        // (shown), B and C, the loop makes B current and C next.
        for (FeedCard card : feedCards) {
            if (shownIds.contains(card.getId())) {
                continue;
            }

            if (excludedIds.contains(card.getId())) {
                continue;
            }

            if (currentItem != null && TextUtils.equals(card.getId(), currentItem.getId())) {
                continue;
            }

            // Each new item starts its image load at once.
            nextItem = new DailyNewsItem(appContext, card, DailyNewsLoader.this);
            if (currentItem == null) {
                currentItem = nextItem;
                nextItem = null;
            }
            if (currentItem != null && nextItem != null) {
                break;
            }
        }
    }


    /**
     * Made lazily and left null while FunFeedManager has no cache provider, in which case cache
     * reads return null and writes are skipped.
     */
    private CacheManager getCacheManager() {
        if (cacheManager == null) {
            CacheDirProvider provider = FunFeedManager.getInstance().getCacheProvider();
            if (provider != null) {
                cacheManager = new CacheManager(provider);
            }
        }
        return cacheManager;
    }

    private void loadFeedCards() {
        long lastFetchTime = getLastFetchTime();
        long timeSinceLastFetch = System.currentTimeMillis() - lastFetchTime;

        // The cache is read only while the list is empty and the last fetch was under 24 h
        // (86,400,000 ms) ago.
        if (feedCards.isEmpty() && timeSinceLastFetch < 24 * 60 * 60 * 1000) {
            List<Card> cachedCards = readCachedCards();
            if (CollectionHelper.isNotEmpty(cachedCards)) {
                for (Card card : cachedCards) {
                    if (card instanceof FeedCard) {
                        feedCards.add((FeedCard) card);
                    }
                }
            }
        }

        // A fetch more than 6 h (21,600,000 ms) ago starts a remote request; its result arrives
        // later and does not change the pick made in this call.
        if (timeSinceLastFetch > 6 * 60 * 60 * 1000) {
            fetchRemoteFeed();
        }
    }

    private void fetchRemoteFeed() {
        final String feedKey = FunFeedManager.getInstance().getFeedKey();
        if (TextUtils.isEmpty(feedKey)) {
            return;
        }

        FeedDataProcessor.requestFeeds(FunFeedManager.getInstance().getAppContext(),
                0, 50, feedKey, 1, null, null, new FeedDataProcessor.RequestCallback() {
                    @Override
                    public void onSuccess(List<Card> cards, String ext, String impid) {
                        // The fetch time is saved on any successful response, even an empty one,
                        // which holds off the next fetch for six hours.
                        saveLastFetchTime();

                        if (CollectionHelper.isNotEmpty(cards)) {
                            saveCachedCards(cards);

                            ArrayList<FeedCard> tmpCards = new ArrayList<>();
                            for (Card card : cards) {
                                if (card instanceof FeedCard) {
                                    tmpCards.add((FeedCard) card);
                                }
                            }
                            // The list is replaced only if the response held FeedCards, so a
                            // response without them keeps the cards already loaded.
                            if (tmpCards.size() > 0) {
                                feedCards.clear();
                                feedCards.addAll(tmpCards);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                    }
                });
    }

    private List<Card> readCachedCards() {
        CacheManager manager = getCacheManager();
        return manager != null ? manager.loadCards(CacheManager.FileName.DAILY_NEWS_CACHE) : null;
    }

    private void saveCachedCards(List<Card> cards) {
        CacheManager manager = getCacheManager();
        if (manager != null) {
            manager.saveCards(cards, CacheManager.FileName.DAILY_NEWS_CACHE);
        }
    }

    private void loadShownIds() {
        // Reads preferences only while the set is empty, so once it holds ids they are not reread.
        if (!shownIds.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();

        // Ids are stored joined by "###"; those shown within the last three days stay excluded
        String shownIdsString = prefs.getString("ff_shown_news_ids");
        if (!TextUtils.isEmpty(shownIdsString)) {
            String[] ids = shownIdsString.split("###");
            if (ids.length > 0) {
                for (String id : ids) {
                    long shownTime = getShownTime(id);
                    // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int. For an id
                    // outside that window, only its time key is removed; the joined id string is
                    // not rewritten here.
                    if ((now - shownTime) < 3 * 24 * 60 * 60 * 1000) {
                        shownIds.add(id);
                    } else if (shownTime > 0) {
                        clearShownTime(id);
                    }
                }
            }
        }
    }

    private void saveLastFetchTime() {
        prefs.putLong("ff_last_fetch_time", System.currentTimeMillis());
    }

    private long getLastFetchTime() {
        return prefs.getLong("ff_last_fetch_time");
    }

    private long getShownTime(String id) {
        // Each id's shown time lives under its own key built from the id.
        return prefs.getLong(String.format("ff_news_shown_time_%s", id));
    }

    private void clearShownTime(String id) {
        shownIds.remove(id);
        prefs.remove(String.format("ff_news_shown_time_%s", id));
    }

    public void markShown(String id) {
        // A repeated id is not stored again, but the current item is still advanced and items
        // refilled.
        if (!shownIds.contains(id)) {
            shownIds.add(id);
            prefs.putLong(String.format("ff_news_shown_time_%s", id), System.currentTimeMillis());

            String shownIdsString = prefs.getString("ff_shown_news_ids");
            prefs.putString("ff_shown_news_ids", shownIdsString + "###" + id);
        }

        // Promotes the next item when the shown card is the current one; prepareItems then fills
        // the freed next slot.
        if (currentItem != null && TextUtils.equals(currentItem.getId(), id)) {
            currentItem = nextItem;
            nextItem = null;
        }

        prepareItems();
    }
}
