/*
 * Tests the daily news loader against the stub server set up by FeedTestSupport, with fetch time
 * and shown ids kept in the fun_feed_daily_news prefs. Loading is asynchronous, so results are
 * polled with await, which runs the main looper until a condition holds. Covers the lock-screen
 * item and the reader it opens, cache age limits, a background refetch, skipping recently shown
 * news and a server error.
 */
package com.daltedex.tark.funfeed.dailynews;

import static com.daltedex.tark.funfeed.FeedTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.daltedex.tark.funfeed.FeedTestSupport;
import com.daltedex.tark.funfeed.card.Card;
import com.daltedex.tark.funfeed.card.FeedCard;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.daltedex.tark.funfeed.sdk.WebViewActivity;
import com.daltedex.tark.funfeed.utils.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyNewsLoaderTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private Application app;
    private SharedPreferences prefs;

    /**
     * Sets up the SDK on a given feed key; an unknown key is used to make the stub server fail.
     */
    private void setUp(String feedKey) throws Exception {
        app = FeedTestSupport.setUp(feedKey);
        prefs = app.getSharedPreferences("fun_feed_daily_news", Context.MODE_PRIVATE);
    }

    private DailyNewsItem awaitItem(final DailyNewsLoader loader) throws InterruptedException {
        final DailyNewsItem[] item = new DailyNewsItem[1];
        // A lambda can only capture effectively final locals, so each poll's result is stored in a
        // one-element array; polling stops at the first non-null item.
        await(() -> (item[0] = loader.getItem()) != null);
        return item[0];
    }

    /** Puts one news card in the disk cache and dates the last fetch hoursAgo back. */
    private void cacheCard(long hoursAgo) {
        FeedCard card = new FeedCard();
        card.setId("cached1");
        card.setTitle("Cached story");
        card.setImageUrl(FeedTestSupport.baseUrl + "/feed/images/news_red.png");
        List<Card> cards = new ArrayList<>();
        cards.add(card);
        // Writes the card through the same cache provider the manager uses, so a new loader reads
        // it as its disk cache.
        new CacheManager(FunFeedManager.getInstance().getCacheProvider())
                .saveCards(cards, CacheManager.FileName.DAILY_NEWS_CACHE);
        // commit writes at once, so the loader built next already sees the dated fetch time.
        prefs.edit().putLong("ff_last_fetch_time", System.currentTimeMillis() - hoursAgo * HOUR).commit();
    }

    @Test
    public void lockScreenCardGetsTheDailyNewsAndOpensTheReader() throws Exception {
        setUp(FeedTestSupport.FEED_KEY);
        final FunFeedManager manager = FunFeedManager.getInstance();
        final DailyNewsItem[] item = new DailyNewsItem[1];
        // The manager's ad source is the daily news item the lock-screen card shows.
        await(() -> (item[0] = manager.getAdSource()) != null);

        assertEquals("Riverside park opens with a new walking trail", item[0].getTitle());
        assertEquals("Locals can walk from the harbour to the garden without crossing a road.", item[0].getSummary());
        assertEquals("Read more", item[0].getButtonText());
        assertNotNull(item[0].getImage());

        // SHOW_WHEN_LOCKED from the card's intent is carried over to the reader intent, which also
        // gets SHOW_EXIT_ADS and the article url built from the stub server's base url.
        Intent fromCard = new Intent().putExtra("SHOW_WHEN_LOCKED", true);
        item[0].onClick(app, fromCard);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(FeedTestSupport.baseUrl + "/feed/article?id=n1", reader.getStringExtra("url"));
        assertTrue(reader.getBooleanExtra("SHOW_EXIT_ADS", false));
        assertTrue(reader.getBooleanExtra("SHOW_WHEN_LOCKED", false));

        // reportShown adds n1 to the shown ids, and the manager then moves on to n2.
        item[0].reportShown();
        assertTrue(prefs.getString("ff_shown_news_ids", "").contains("n1"));
        await(() -> manager.getAdSource() != null && !"n1".equals(manager.getAdSource().getId()));
        assertEquals("n2", manager.getAdSource().getId());
    }

    @Test
    public void cacheIsReadUntilItIsADayOld() throws Exception {
        setUp(FeedTestSupport.FEED_KEY);
        // A 5 h old cache is served with no request sent; a 25 h old cache is replaced by the
        // server's n1.
        cacheCard(5);
        assertEquals("cached1", awaitItem(new DailyNewsLoader()).getId());
        assertEquals(0, FeedTestSupport.count("request:"));

        cacheCard(25);
        assertEquals("n1", awaitItem(new DailyNewsLoader()).getId());
    }

    @Test
    public void serverIsAskedAgainAfterSixHours() throws Exception {
        setUp(FeedTestSupport.FEED_KEY);
        // A 7 h old cache is still served, but a fetch follows in the background, and the fetch
        // time moves to within the last hour.
        cacheCard(7);
        assertEquals("cached1", awaitItem(new DailyNewsLoader()).getId());
        await(() -> prefs.getLong("ff_last_fetch_time", 0) > System.currentTimeMillis() - HOUR);
    }

    @Test
    public void newsShownInTheLastThreeDaysIsSkipped() throws Exception {
        setUp(FeedTestSupport.FEED_KEY);
        long now = System.currentTimeMillis();
        // Shown ids are joined with "###". n1, shown 24 h ago, is skipped. n2, shown 4 days ago,
        // is outside the three-day window, so it is served and its stored time is removed.
        prefs.edit().putString("ff_shown_news_ids", "###n1###n2")
                .putLong("ff_news_shown_time_n1", now - 24 * HOUR)
                .putLong("ff_news_shown_time_n2", now - 4 * 24 * HOUR).commit();

        assertEquals("n2", awaitItem(new DailyNewsLoader()).getId());
        assertFalse(prefs.contains("ff_news_shown_time_n2"));
    }

    @Test
    public void serverErrorGivesNoNewsAndTheNextCallAsksAgain() throws Exception {
        // With an unknown feed key the server answers 404: getItem gives null while the request
        // runs, the fetch time stays 0, and the second getItem sends a second request.
        setUp("no.such.feed");
        DailyNewsLoader loader = new DailyNewsLoader();
        assertNull(loader.getItem());
        await(() -> FeedTestSupport.events.contains("/COMMERCIAL/NF/REQUEST_RESULT=404"));

        assertNull(loader.getItem());
        assertEquals(0, prefs.getLong("ff_last_fetch_time", 0));
        assertEquals(2, FeedTestSupport.count("request:"));
    }
}
