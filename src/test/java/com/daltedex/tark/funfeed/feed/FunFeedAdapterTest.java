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

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunFeedAdapterTest {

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
        assertEquals(-1, adapter.getItemViewType(0));
        await(() -> adapter.getItemCount() == 14);
        ViewGroup parent = new FrameLayout(activity);

        View news = bind(adapter, 0, parent).itemView;
        assertEquals("Riverside park opens with a new walking trail", text(news, R.id.banner_card_title));
        news.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(FeedTestSupport.baseUrl + "/feed/article?id=n1", reader.getStringExtra("url"));

        ViewGroup grid = bind(adapter, 5, parent).itemView.findViewById(R.id.card_grid_layout);
        assertEquals(4, grid.getChildCount());
        assertEquals("Sleep Diary", text(grid.getChildAt(1), R.id.card_item_title));
        assertEquals("2400", text(grid.getChildAt(1), R.id.action_tv));

        View adRow = bind(adapter, 2, parent).itemView;
        assertEquals(ad.getTitle(), text(adRow, R.id.banner_card_title));
        adRow.findViewById(R.id.ad_hide).performClick();
        assertEquals(13, adapter.getItemCount());
        assertTrue(FeedTestSupport.events.contains("/COMMERCIAL/NF/AD_HIDE_CLICK=true"));
    }
}
