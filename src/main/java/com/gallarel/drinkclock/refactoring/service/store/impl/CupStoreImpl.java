/*
 * Adapts DwCupDao to CupStore. Every call runs in a try block that prints any DbException and
 * returns a default: null for lists, false for saves, 0 for counts, and nothing for deletes. The
 * DAO is fetched from DaoProvider on each call, so all instances share one DAO object.
 */
package com.gallarel.drinkclock.refactoring.service.store.impl;

import com.gallarel.drinkclock.refactoring.dao.db.DaoProvider;
import com.gallarel.drinkclock.refactoring.dao.db.api.DwCupDao;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.service.store.CupStore;

import java.util.List;

import org.xutils.ex.DbException;

public class CupStoreImpl implements CupStore{

    @Override
    public List<DwCup> queryCups(boolean preset, int state, int order) {
        List<DwCup> cups = null;
        try {
            // The order value is passed through unchanged to the DAO.
            cups = getCupDao().findByPresetAndState(preset, state, order);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cups;
    }

    @Override
    public List<DwCup> getAllCups() {
        List<DwCup> cups = null;
        try {
            cups = getCupDao().findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cups;
    }

    @Override
    public boolean saveCups(List<DwCup> cups) {
        boolean result = false;
        try {
            // Returns false on an exception as well as when the DAO reports false.
            result = getCupDao().saveAll(cups);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean saveCup(DwCup cup) {
        boolean result = false;
        try {
            result = getCupDao().save(cup);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void deleteCustomCups() {
        try {
            // Hides rows rather than removing them, by setting the hidden state through
            // updateState. CupManager's weekly cleanup later deletes hidden cups that have no
            // records.
            getCupDao().updateState(DwCup.CUP_STATE_HIDE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteCup(int id) {
        try {
            getCupDao().deleteById(id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long countCups(boolean preset) {
        long count = 0;
        try {
            // An error gives 0, which CupManager.setPresetCups reads as no presets.
            count = getCupDao().countPreset(preset);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    private DwCupDao getCupDao(){
        return DaoProvider.getInstance().getCupDao();
    }
}
