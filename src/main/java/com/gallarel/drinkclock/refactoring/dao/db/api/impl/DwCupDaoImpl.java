/*
 * Cup DAO built on xUtils. Filtered queries start from the base class selector and always match on
 * the preset flag. The bulk state change bypasses the selector and issues an update straight
 * through the DbManager.
 */
package com.gallarel.drinkclock.refactoring.dao.db.api.impl;

import com.gallarel.drinkclock.refactoring.dao.db.api.DwCupDao;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;

import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 杯子crud
 */
public class DwCupDaoImpl extends AbstractDao<DwCup, Integer> implements DwCupDao {

    @Override
    protected Class<DwCup> getEntityClass() {
        return DwCup.class;
    }

    @Override
    public List<DwCup> findByPresetAndState(boolean preset, int state, int order) throws DbException {
        Selector<DwCup> selector = createSelector().where(DwCup.COLUMN_ISPRESET, "=", preset)
                .and(DwCup.COLUMN_STATE, "=", state);
        // order: 0 不排序，负数按创建时间降序，正数升序
        if (order != 0) {
            // Any negative order sorts in descending creation-time order. For example, order -3
            // gives descending true and order 5 gives false, which is ascending.
            boolean descending = order <= -1;
            selector = selector.orderBy(DwCup.COLUMN_CREATE_TIME, descending);
        }
        return selector.findAll();
    }

    @Override
    public void updateState(int toState) throws DbException{
        // Only rows whose preset flag is false are updated, so preset cups keep their current
        // state whatever value is passed.
        getDbManager().update(DwCup.class,
                WhereBuilder.b(DwCup.COLUMN_ISPRESET, "=", false),
                new KeyValue(DwCup.COLUMN_STATE, toState));
    }

    @Override
    public long countPreset(boolean preset) throws DbException {
        // Counts every cup with the given preset flag, whatever its state.
        return createSelector().where(DwCup.COLUMN_ISPRESET, "=" ,preset).count();
    }
}
