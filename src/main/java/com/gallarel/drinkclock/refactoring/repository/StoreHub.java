/*
 * A holder-initialized singleton that creates one CupStore and one DrinkingStore on first request
 * and returns the same objects after that. CupManager reaches both stores only through it.
 */
package com.gallarel.drinkclock.refactoring.repository;

import com.gallarel.drinkclock.refactoring.service.store.CupStore;
import com.gallarel.drinkclock.refactoring.service.store.DrinkingStore;
import com.gallarel.drinkclock.refactoring.service.store.impl.CupStoreImpl;
import com.gallarel.drinkclock.refactoring.service.store.impl.DrinkingStoreImpl;

public class StoreHub {
    /**
     * These fields have package access, so code in this package can read or set them directly
     * without going through the lazy getters.
     */
    CupStore cupStore;
    DrinkingStore drinkingStore;

    private static class StoreHubHolder {
        private static StoreHub instance = new StoreHub();
    }

    public static StoreHub getInstance(){
        return StoreHubHolder.instance;
    }

    public CupStore getCupStore() {
        if (cupStore == null) {
            cupStore = new CupStoreImpl();
        }
        return cupStore;
    }

    public DrinkingStore getDrinkingStore() {
        if (drinkingStore == null) {
            drinkingStore = new DrinkingStoreImpl();
        }
        return drinkingStore;
    }
}
