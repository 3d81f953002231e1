/*
 * Shows a row of recommended app tiles, one per CardProvider, each taking an equal share of the
 * width. Clicking a tile finishes the hosting Activity if the provider reports itself visible, and
 * otherwise sets SPActivity.actionPending. Each setApps call rebuilds the row and records an
 * APPS_SHOW event with the count and titles. refresh rebuilds the row when the child count no
 * longer matches the stored list.
 */
package com.daltedex.tark.sp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.tark.sp.R;
import com.daltedex.tark.sp.SPActivity;
import com.daltedex.tark.sp.api.CardProvider;
import com.daltedex.tark.sp.util.StatsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LSApps extends LinearLayout {

    private List<CardProvider> apps;

    private Context context;

    public LSApps(Context context) {
        super(context);
        init(context);
    }

    public LSApps(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LSApps(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    public void setApps(List<CardProvider> apps) {
        removeAllViews();
        if (apps != null && ! apps.isEmpty()) {
            final int size = apps.size();
            for (int i = 0; i < size; ++ i) {
                final CardProvider provider = apps.get(i);
                View v = inflate(context, R.layout.item_laba_app_recommend, null);
                // Zero width with weight 1 splits the row equally; four providers get a quarter
                // each.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;
                v.setLayoutParams(layoutParams);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (provider.isVisible(context)) {
                            finishHostActivity();
                        } else {
                            SPActivity.actionPending = true;
                        }
                    }
                });
                // The pair's first value is the tile label and its second the icon drawable.
                final Pair<String, Drawable> appInfo = provider.loadIcon(context);
                ((TextView)v.findViewById(R.id.tv_title)).setText(appInfo.first);
                ((ImageView)v.findViewById(R.id.iv_icon)).setBackgroundDrawable(appInfo.second);
                addView(v);
                // Each provider is asked to refresh after its tile is added.
                provider.refresh(context);
            }
            // Stored only for a non-empty list; null or empty clears the views but keeps the
            // earlier list, which refresh can rebuild.
            this.apps = apps;

        }

        HashMap<String, Object> info;
        // Null records count "0" with an empty string, and an empty list records "0" with an empty
        // names list; the count is always stored as a string.
        if (apps == null) {
            info = new HashMap<>();
            info.put("count", "0");
            info.put("app_names", "");
        } else {
            info = new HashMap<>();
            info.put("count", "" + apps.size());
            ArrayList<Object> names = new ArrayList<>();
            for (CardProvider provider : apps) {
                names.add(provider.getTitle());
            }
            info.put("app_names", names);
        }
        StatsManager.getInstance(context).record("APPS_SHOW", info);
    }

    private void finishHostActivity() {
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void refresh() {
        int size = 0;
        if (apps != null) {
            size = apps.size();
        }
        int appsCount = getChildCount();

        // Rebuilds only if a list is stored and the number of tiles differs from it.
        if (size > 0 && appsCount != size) {
            setApps(apps);
        }
    }
}
