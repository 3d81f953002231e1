/*
 * Checks the feed list adapter with cards from the stub server and ads from a NativeAdsProvider
 * built in each test. One test loads the list, then checks a news row, a grid row, ad insertion
 * and ad hiding. Another binds two strip ad cards in turn into one row, with native graphics so
 * line counts are real, and checks when the ad show is reported. The last checks that an
 * outside-open action with no address starts nothing.
 */
package com.daltedex.tark.funfeed.feed;

import static com.daltedex.tark.funfeed.FeedTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.tark.funfeed.FeedTestSupport;
import com.daltedex.tark.funfeed.R;
import com.daltedex.tark.funfeed.card.AdCard;
import com.daltedex.tark.funfeed.card.Card;
import com.daltedex.tark.funfeed.card.CardTemplate;
import com.daltedex.tark.funfeed.sdk.ActionRouter;
import com.daltedex.tark.funfeed.sdk.NativeAdsProvider;
import com.daltedex.tark.funfeed.sdk.WebViewActivity;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.nativead.FacebookNativeAds;
import com.eldedor.android.mediation.sdk.AdsSource;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunFeedAdapterTest {

    /**
     * createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points; binding
     * into a FrameLayout lets any position be checked without scrolling the list.
     */
    private static RecyclerView.ViewHolder bind(FunFeedAdapter adapter, int position, ViewGroup parent) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void feedListShowsNewsGroupAndAdRowsOpensACardAndHidesAnAd() throws Exception {
        Application app = FeedTestSupport.setUp(FeedTestSupport.FEED_KEY);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The provider returns this one ad for every request and finishes each load at once.
        final NativeAds ad = new FacebookNativeAds(new NativeAd(app, "feed_1"), new AdsSourceInfo(7), Long.MAX_VALUE, 1);
        final FeedDataSource feed = new FeedDataSource(activity, "home", new NativeAdsProvider() {
            @Override
            public List<NativeAds> getNativeAds(int number) {
                return Collections.singletonList(ad);
            }

            @Override
            public void loadAds(int number, AdsSource.LoadAdsCallBack callBack) {
                callBack.onFinished();
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(feed.getAdapter());
        activity.setContentView(list);
        final FunFeedAdapter adapter = feed.getAdapter();

        feed.loadMore();
        // Right after loadMore, before data arrives, position 0 reports view type -1.
        assertEquals(-1, adapter.getItemViewType(0));
        // The loaded list has 14 rows in all, news cards, grid cards and ad rows.
        await(() -> adapter.getItemCount() == 14);
        ViewGroup parent = new FrameLayout(activity);

        View news = bind(adapter, 0, parent).itemView;
        assertEquals("Riverside park opens with a new walking trail", text(news, R.id.banner_card_title));
        news.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(FeedTestSupport.baseUrl + "/feed/article?id=n1", reader.getStringExtra("url"));

        // Position 5 is a grid card of four items; its second item is Sleep Diary with 2400 as its
        // action text.
        ViewGroup grid = bind(adapter, 5, parent).itemView.findViewById(R.id.card_grid_layout);
        assertEquals(4, grid.getChildCount());
        assertEquals("Sleep Diary", text(grid.getChildAt(1), R.id.card_item_title));
        assertEquals("2400", text(grid.getChildAt(1), R.id.action_tv));

        // Position 2 is an ad row showing the provider's ad title; hiding it drops the count from
        // 14 to 13 and reports AD_HIDE_CLICK=true.
        View adRow = bind(adapter, 2, parent).itemView;
        assertEquals(ad.getTitle(), text(adRow, R.id.banner_card_title));
        adRow.findViewById(R.id.ad_hide).performClick();
        assertEquals(13, adapter.getItemCount());
        assertTrue(FeedTestSupport.events.contains("/COMMERCIAL/NF/AD_HIDE_CLICK=true"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStripAdRowRebindsItsDescriptionAndTheTopAdShowIsReportedWhenTheListShows() throws Exception {
        Application app = FeedTestSupport.setUp(FeedTestSupport.FEED_KEY);
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<NativeAds> ads = new ArrayList<>(Arrays.<NativeAds>asList(
                new FacebookNativeAds(new NativeAd(app, "a"), new AdsSourceInfo(7), Long.MAX_VALUE, 1),
                new FacebookNativeAds(new NativeAd(app, "b with a two-line title"), new AdsSourceInfo(7), Long.MAX_VALUE, 1)));
        FeedDataSource feed = new FeedDataSource(activity, "home", new NativeAdsProvider() {
            @Override
            public List<NativeAds> getNativeAds(int number) {
                // Each call removes and returns the next ad, so card 0 gets "a" and card 1 the
                // two-line one; loadAds does nothing here.
                return Collections.singletonList(ads.remove(0));
            }

            @Override
            public void loadAds(int number, AdsSource.LoadAdsCallBack callBack) {
            }
        });
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AdCard card = new AdCard();
            // Two strip ad cards at ad positions 0 and 1, bound straight into one row below.
            card.setTemplateId(CardTemplate.AD_STRIP_NORMAL.getTemplateId());
            card.setAdPosition(i);
            cards.add(card);
        }
        FunFeedAdapter adapter = new FunFeedAdapter(activity, cards, feed);
        FrameLayout row = new FrameLayout(activity);
        activity.setContentView(row);

        // Both cards bind into the same row; idling runs the work the bind posts on the main
        // looper before the texts are read.
        adapter.bindAdCard(row, (AdCard) cards.get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Audience Network placement a", text(row, R.id.card_description));
        adapter.bindAdCard(row, (AdCard) cards.get(1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second ad's title wraps to more than one line, and the description left by the first
        // ad is cleared to empty.
        assertTrue(((TextView) row.findViewById(R.id.strip_card_title)).getLineCount() > 1);
        assertEquals("", text(row, R.id.card_description));

        // Binding alone reports no show for ad position 0; setVisible(true) reports it once.
        assertEquals(0, FeedTestSupport.count("/COMMERCIAL/NF/home_NEWS_FEED_AD_0_SHOW"));
        adapter.setVisible(true);
        assertEquals(1, FeedTestSupport.count("/COMMERCIAL/NF/home_NEWS_FEED_AD_0_SHOW"));
    }

    @Test
    public void anOpenOutsideActionWithNoAddressOpensNothing() throws Exception {
        Application app = FeedTestSupport.setUp(FeedTestSupport.FEED_KEY);
        // openurl_outside with a null address starts no activity.
        ActionRouter.handleAction("openurl_outside", null, app, null);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
