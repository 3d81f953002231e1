/*
 * Hands out one shared drinking DAO and one shared cup DAO from a holder-initialized singleton.
 * Each DAO is created on its first request and the same object is returned after that.
 * CupStoreImpl and DrinkingStoreImpl reach the database through these getters.
 */
package com.gallarel.drinkclock.refactoring.dao.db;

import com.gallarel.drinkclock.refactoring.dao.db.api.DwCupDao;
import com.gallarel.drinkclock.refactoring.dao.db.api.DwDrinkingDao;
import com.gallarel.drinkclock.refactoring.dao.db.api.impl.DwCupDaoImpl;
import com.gallarel.drinkclock.refactoring.dao.db.api.impl.DwDrinkingDaoImpl;

public class DaoProvider {

    private DwDrinkingDao drinkingDao;
    private DwCupDao cupDao;

    private static class DaoProviderHolder {
        private static DaoProvider instance = new DaoProvider();
    }

    public static DaoProvider getInstance(){
        return DaoProviderHolder.instance;
    }

    public DwDrinkingDao getDrinkingDao() {
        // Created on first use, so no DAO object exists until a store first needs it.
        if (drinkingDao == null) {
            drinkingDao = new DwDrinkingDaoImpl();
        }
        return drinkingDao;
    }

    public DwCupDao getCupDao() {
        if (cupDao == null) {
            cupDao = new DwCupDaoImpl();
        }
        return cupDao;
    }

}
