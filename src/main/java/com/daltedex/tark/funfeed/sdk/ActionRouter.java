/*
 * Dispatches a feed action by its type string to one of three launch paths: an in-app web page or
 * store page, the external browser, or an activity started by intent action. Unknown types do
 * nothing. Each path that starts an activity catches a missing handler instead of throwing.
 */
package com.daltedex.tark.funfeed.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ActionRouter {

    /**
     * Same as the variant with an extra argument, but with a null id, so the web page opens
     * without a card id.
     */
    public static void handleAction(String type, String content, Context context, String title) {
        handleActionWithExtra(type, content, context, title, null);
    }

    public static void handleActionWithExtra(String type, String content, Context context, String title, String id) {
        // Type strings are matched exactly and case-sensitively; a null type matches none of them.
        if ("openurl".equals(type)) {
            openMarketOrWeb(content, context, title, id);
        } else if ("openurl_outside".equals(type)) {
            openInBrowser(content, context);
        } else if ("launch_intent".equals(type)) {
            try {
                Intent intent = new Intent();
                // content is used as the intent action, not as a URI, so the target is resolved by
                // action alone.
                intent.setAction(content);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // nothing to do
            }
        }
    }

    public static void openMarketOrWeb(String url, Context context, String title, String id) {
        if (url == null) {
            return;
        }

        // Only store links leave the app here; any other URL, http included, opens in
        // WebViewActivity with title as its share text and id as its card id.
        if (url.startsWith("market://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(toMarketUri(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            WebViewActivity.start(context, url, title, id);
        }
    }

    public static void openInBrowser(String url, Context context) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing to do
        }
    }

    private static Uri toMarketUri(String uriString) {
        Uri marketUri = Uri.parse("market://details");
        Uri uri = Uri.parse(uriString);
        Uri.Builder builder = marketUri.buildUpon();
        for (String param : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(param)) {
                builder.appendQueryParameter(param, value);
            }
        }
        return builder.build();
    }
}
