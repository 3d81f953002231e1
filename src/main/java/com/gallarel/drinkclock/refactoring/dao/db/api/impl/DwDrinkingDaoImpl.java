/*
 * Drinking-record DAO that answers time-window and per-cup queries. The earliest creation time
 * comes from a raw SQL min() read through a cursor. Window lists and counts are built with the
 * base class selector on the creation-time column, and per-cup counts filter on the cup id column.
 */
package com.gallarel.drinkclock.refactoring.dao.db.api.impl;

import android.database.Cursor;

import com.gallarel.drinkclock.refactoring.dao.db.api.DwDrinkingDao;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;

import java.util.List;

import org.xutils.common.util.IOUtil;
import org.xutils.ex.DbException;

/**
 * 喝水记录crud
 */
public class DwDrinkingDaoImpl extends AbstractDao<DwDrinking, Integer> implements DwDrinkingDao {
    @Override
    protected Class<DwDrinking> getEntityClass() {
        return DwDrinking.class;
    }

    @Override
    public long minCreateTime() throws DbException {
        // The aggregate returns one row with one column, so only column 0 of the first row is
        // read.
        Cursor cursor = getDbManager().execQuery(
                String.format("select min(%s) from %s", DwDrinking.COLUMN_CREATE_TIME, DwDrinking.TABLE_DRINKING));
        long ret = 0;
        // A null cursor or an empty result leaves ret at 0. The cursor is closed after the read.
        if (cursor != null && cursor.moveToNext()) {
            ret = cursor.getLong(0);
        }
        IOUtil.closeQuietly(cursor);
        return ret;
    }

    @Override
    public List<DwDrinking> findBetween(long fromTimestamp, long toTimestamp) throws DbException {
        return createSelector()
                .where(DwDrinking.COLUMN_CREATE_TIME, ">= ", fromTimestamp)
                .and(DwDrinking.COLUMN_CREATE_TIME, "< ", toTimestamp)
                .findAll();
    }

    @Override
    public long countBetween(long fromTimestamp, long toTimestamp, boolean leftIncluded, boolean rightIncluded) throws DbException {
        // With both flags false the count is
        // create_time > from and < to.
        String lowerOp = leftIncluded ? ">" + "=" : ">",
                upperOp = rightIncluded ? "<" + "=" : "<";
        // The flags pick each operator independently. With leftIncluded true and rightIncluded
        // false, from 100 and to 200 give create_time >= 100 and < 200, so a record at 100 counts
        // and a record at 200 does not.
        return createSelector()
                .where(DwDrinking.COLUMN_CREATE_TIME, lowerOp, fromTimestamp)
                .and(DwDrinking.COLUMN_CREATE_TIME, upperOp, toTimestamp)
                .count();
    }

    @Override
    public long countByCupId(int cupId) throws DbException {
        // Returns zero when no record uses the given cup id.
        return createSelector().where(DwDrinking.COLUMN_CUPID, "=", cupId).count();
    }
}
