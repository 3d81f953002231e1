/*
 * Fetches feed cards from the feed server and turns the reply into Card objects. requestFeeds
 * fills a FeedRequest with the device locale, SIM operator, country, paging, network type and
 * caller values, posts it through OkHttpProcessor, and hands a good reply to toCards. toCards
 * picks the ad, feed or group builder for each entry, and each builder runs fillCardFields on what
 * it makes (per item for groups) to copy shared ids, counters and report urls. Replies and
 * transport errors are both counted through notifyResult and logged through
 * FunFeedManager.reportEvent.
 */
package com.daltedex.tark.funfeed.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.tark.funfeed.card.AdCard;
import com.daltedex.tark.funfeed.card.Card;
import com.daltedex.tark.funfeed.card.CardTemplate;
import com.daltedex.tark.funfeed.card.FeedCard;
import com.daltedex.tark.funfeed.card.GroupCard;
import com.daltedex.tark.funfeed.card.GroupItem;
import com.daltedex.tark.funfeed.http.FeedCardData;
import com.daltedex.tark.funfeed.http.FeedItemData;
import com.daltedex.tark.funfeed.http.FeedRequest;
import com.daltedex.tark.funfeed.http.FeedResponse;
import com.daltedex.tark.funfeed.http.HttpCmd;
import com.daltedex.tark.funfeed.utils.NetworkHelper;
import com.eldedor.android.mediation.http.OkHttpCallBack;
import com.eldedor.android.mediation.http.OkHttpProcessor;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class FeedDataProcessor {

    /**
     * Works asynchronously: results reach callback, never the return value. callback is checked
     * for null only on the no-context path, so the network paths need it non-null.
     */
    public static void requestFeeds(Context context, int start,
                                    int size, String feedKey, int version,
                                    String scene, String referrer, final RequestCallback callback) {
        final FeedRequest feedRequest = new FeedRequest();

        // A null context falls back to AdManager.sContext; if that is null too, the callback gets
        // -1 and no request is sent.
        if (context == null) {
            context = AdManager.sContext;
            if (context == null) {
                if (callback != null) {
                    callback.onFailure(-1);
                }
                return;
            }
        }
        feedRequest.a = Utility.getLocale(context);
        String mncSim = Utility.getMncSim(context);
        // The operator string splits into its first three characters and the rest, e.g. "310260"
        // gives b="310" and c="260"; an empty string or one shorter than five leaves b and c
        // unset.
        if (!TextUtils.isEmpty(mncSim) && mncSim.length() >= 5) {
            String mcc = mncSim.substring(0, 3);
            String mnc = mncSim.substring(3, mncSim.length());
            feedRequest.b = mcc;
            feedRequest.c = mnc;
        }
        feedRequest.d = Utility.getCountryCode(context);
        feedRequest.g = start;
        feedRequest.h = size;
        feedRequest.f = feedKey;
        feedRequest.e = context.getPackageName();
        // Gives "none", "WIFI" or a 2G/3G/4G/"mobile" label from NetworkHelper.
        feedRequest.i = NetworkHelper.getInstance().getNetworkTypeName(context);
        feedRequest.j = version;
        feedRequest.k = scene;
        feedRequest.l = referrer;

        // Level-4 trace sent to the host's ReportListener, and dropped if none is set.
        FunFeedManager.getInstance().reportEvent(4, "FunFeedDataProcessor",
                "request:"+ feedRequest.toString() + "  url:" + HttpCmd.GET_FEEDS.getUrl());


        // Each outcome ends in one callback call: onError reports -1, and handleResponse reports
        // onSuccess or onFailure.
        OkHttpProcessor.getInstance().post(HttpCmd.GET_FEEDS.getUrl(), feedRequest, new OkHttpCallBack<FeedResponse>() {
            @Override
            public void onResponse(int code, FeedResponse responseData) {
                handleResponse(code, responseData);
            }

            @Override
            public void onError(Exception exp) {
                FunFeedManager.getInstance().reportEvent(4, "FunFeedDataProcessor",
                        "onError response:" + exp.toString() + " " + exp.getMessage() + " " +
                                exp.getStackTrace().toString());
                // -1 is also the code for a missing context, so callers can't tell the two cases
                // apart.
                int reason = -1;
                notifyResult(reason);

                callback.onFailure(reason);
                exp.printStackTrace();
            }

            // The HTTP code is counted before the body is checked, so a 200 with a bad body still
            // tracks 200 as the request result.
            public void handleResponse(int ret, FeedResponse responseData) {
                notifyResult(ret);
                if (responseData != null) {
                    FunFeedManager.getInstance().reportEvent(4, "FunFeedDataProcessor",
                            "onResponse ret:" + ret + " error_code:" + responseData.a);
                } else {
                    FunFeedManager.getInstance().reportEvent(4, "FunFeedDataProcessor",
                            "onResponse ret:" + ret + " responseData is null");
                }
                // Success needs HTTP 200, a parsed body and zero in a; e.g. a 200 reply whose a is
                // 3 goes to onFailure(200).
                if (ret == 200 && responseData != null && responseData.a == 0) {
                    List<Card> cards = toCards(responseData.b);
                    // The reply-wide show url c is set on each card after building, so the
                    // builders don't need the whole reply.
                    for (Card card : cards) {
                        card.setReportGroupShowUrl(responseData.c);
                    }
                    callback.onSuccess(cards, responseData.d, responseData.e);
                    FunFeedManager.getInstance().reportEvent(4, "FunFeedDataProcessor", "cards size:" + cards.size());
                } else {
                    callback.onFailure(ret);
                }
            }
        });

    }

    /**
     * Keeps the reply order and needs feedDatas and each entry's f to be non-null. An entry with
     * no items is dropped, one item becomes an AdCard when its a equals "ad" and a FeedCard
     * otherwise, and two or more items become a GroupCard.
     */
    public static List<Card> toCards(FeedCardData[] feedDatas) {
        List<Card> cards = new ArrayList<Card>();
        for (int idx = 0; idx < feedDatas.length; idx++) {
            Card card = null;
            FeedCardData cardData = feedDatas[idx];
            if (cardData.f.length == 0)
                continue;
            if (cardData.f.length == 1) {
                FeedItemData itemData = cardData.f[0];
                int templateId = CardTemplate.getTemplateId(cardData.d);
                if ("ad".equals(itemData.a)) {
                    card = buildAdCard(itemData, templateId);
                } else {
                    card = buildFeedCard(itemData, templateId);
                }
            } else {
                card = buildGroupCard(cardData);
            }
            if (card != null) {
                cards.add(card);
                if (card instanceof FeedCard) {
                    Log.i("leo", "instanceof title:" + ((FeedCard) card).getTitle());
                }
            }
        }
        return cards;
    }

    /**
     * fillCardFields first sets the template from the item's g; the setTemplateId after it
     * replaces that with the card-level templateId.
     */
    public static AdCard buildAdCard(FeedItemData itemData, int templateId) {
        AdCard adCard = new AdCard();
        fillCardFields(adCard, itemData);
        adCard.setTemplateId(templateId);
        adCard.setContentType(itemData.a);
        adCard.setId(itemData.i);
        return adCard;
    }

    /**
     * Order matters: fillCardFields sets the template from the item's g, and three or more images
     * then override it with FEED_THREE_IMAGE. E.g. five urls use f[0] to f[2] with the three-image
     * template, while two urls set only f[0].
     */
    public static FeedCard buildFeedCard(FeedItemData itemData, int templateId) {
        FeedCard feedCard = new FeedCard();
        feedCard.setTitle(itemData.b);
        feedCard.setDescription(itemData.c);
        feedCard.setSummary(itemData.s);
        feedCard.setActionTitle(itemData.h);
        feedCard.setActionUrl(itemData.e);
        feedCard.setActionType(itemData.d);
        feedCard.setTag(itemData.j);
        fillCardFields(feedCard, itemData);
        if (itemData.f != null) {

            if (itemData.f.length > 0) {
                feedCard.setImageUrl(itemData.f[0]);
            }

            if (itemData.f.length >= 3) {
                feedCard.setTemplateId(CardTemplate.FEED_THREE_IMAGE.getTemplateId());
                feedCard.setImageUrl1(itemData.f[1]);
                feedCard.setImageUrl2(itemData.f[2]);
            }
        }
        return feedCard;
    }

    /**
     * The group's template, title, action and id come from the card entry. Each FeedItemData
     * becomes a GroupItem, in reply order, carrying its first image if it has one.
     */
    public static GroupCard buildGroupCard(FeedCardData cardData) {
        GroupCard groupCard = new GroupCard();
        groupCard.setTemplateId(CardTemplate.getTemplateId(cardData.d));
        groupCard.setTitle(cardData.a);
        groupCard.setActionTitle(cardData.e);
        groupCard.setActionType(cardData.b);
        groupCard.setActionUrl(cardData.c);
        groupCard.setId(cardData.g);
        for (FeedItemData itemData : cardData.f) {
            GroupItem item = new GroupItem();
            item.setTitle(itemData.b);
            item.setContentType(itemData.a);
            item.setActionType(itemData.d);
            item.setActionUrl(itemData.e);
            if (itemData.f!= null && itemData.f.length > 0) {
                item.setImage(itemData.f[0]);
            }
            groupCard.addItem(item);
            fillCardFields(item, itemData);
        }
        return groupCard;
    }

    /**
     * Tracks "REQUEST_RESULT" with the HTTP code, or -1 on a transport error.
     */
    public static void notifyResult(int ret) {
        EventReporter reporter = FunFeedManager.getInstance().getEventReporter();
        if (reporter != null) {
            reporter.trackEvent("REQUEST_RESULT", ret);
        }
    }

    /**
     * Also sets id, template and content type, so a caller that wants a different template must
     * set it after this call.
     */
    public static void fillCardFields(Card card, FeedItemData itemData) {
        card.setId(itemData.i);
        card.setTemplateId(CardTemplate.getTemplateId(itemData.g));
        card.setContentType(itemData.a);
        card.setReportShowUrl(itemData.k);
        card.setReportClickUrl(itemData.l);
        card.setReportInterestUrl(itemData.m);
        card.setDownloadCount(itemData.o);
        card.setShowCount(itemData.p);
        card.setInterestCount(itemData.q);
        card.setClickCount(itemData.r);
        card.setInterested(itemData.n);
    }

    /**
     * Each requestFeeds call ends in one of these unless building the cards throws. onSuccess gets
     * the cards plus the reply's d and e as ext and impid; onFailure gets a non-200 code, 200 when
     * a is non-zero, or -1.
     */
    public interface RequestCallback {
        void onFailure(int code);

        void onSuccess(List<Card> cards, String ext, String impid);
    }
}
