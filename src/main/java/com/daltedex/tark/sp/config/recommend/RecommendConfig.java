/*
 * Turns a JSON object of named slots into RecommendItems sorted by priority, lowest first;
 * getItems returns the list itself, which each parse clears and refills.
 */
package com.daltedex.tark.sp.config.recommend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The merged recommend config: one object per slot, keyed by the slot's name, in priority order
 * (1 first).
 */
public class RecommendConfig {

    private final ArrayList<RecommendItem> items = new ArrayList<>();

    public void parse(JSONObject json) {
        items.clear();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            // Keys whose value is not a JSON object get null here and are skipped.
            JSONObject slot = json.optJSONObject(name);
            if (slot != null) {
                RecommendItem item = new RecommendItem();
                item.parse(name, slot);
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<RecommendItem>() {
            @Override
            public int compare(RecommendItem a, RecommendItem b) {
                // A slot without a priority parses as 0 and sorts before 1; the sort is stable, so
                // equal priorities keep the order the keys were iterated in.
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
    }

    public List<RecommendItem> getItems() {
        return items;
    }
}
