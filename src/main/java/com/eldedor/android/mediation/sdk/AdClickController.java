/*
 * Keeps two kinds of click blocks on ad view elements: one set that applies to every network, and
 * one set per loader type, keyed by the type's name. isClickable allows a click only when the
 * element appears in neither the global set nor the set for the given type.
 */
package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.core.AdViewElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which parts of a source's ad views take a click: every part does until the caller turns it off,
 * for all networks or for one.
 */
public class AdClickController {
    private final Set<AdViewElement> mBlocked = new HashSet<>();
    /**
     * Keyed by getName, so two type objects with the same name share one set. A type's set is
     * created on its first call and is then kept, even when it becomes empty.
     */
    private final HashMap<String, Set<AdViewElement>> mBlockedByType = new HashMap<>();

    public void setUserClickControl(List<AdViewElement> elements, boolean clickable) {
        update(mBlocked, elements, clickable);
    }

    public void setUserClickControl(IAdsLoaderType type, List<AdViewElement> elements, boolean clickable) {
        Set<AdViewElement> blocked = mBlockedByType.get(type.getName());
        if (blocked == null) {
            blocked = new HashSet<>();
            mBlockedByType.put(type.getName(), blocked);
        }
        update(blocked, elements, clickable);
    }

    private static void update(Set<AdViewElement> blocked, List<AdViewElement> elements, boolean clickable) {
        // Re-enabling an element that was never blocked, or blocking one twice, changes nothing
        // because these are sets.
        if (clickable) {
            blocked.removeAll(elements);
        } else {
            blocked.addAll(elements);
        }
    }

    public boolean isClickable(IAdsLoaderType type, AdViewElement element) {
        // A null type checks only the global set. e.g. blocking an element for one network leaves
        // it clickable for every other network, but a global block covers all networks.
        Set<AdViewElement> blocked = type != null ? mBlockedByType.get(type.getName()) : null;
        return !mBlocked.contains(element) && (blocked == null || !blocked.contains(element));
    }
}
