/*
 * Drinking-record queries layered on the base CRUD, keyed on creation time or cup id: the earliest
 * timestamp, the records in a time window, and window counts whose edge inclusiveness the caller
 * picks.
 */
package com.gallarel.drinkclock.refactoring.dao.db.api;

import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;

import java.util.List;

import org.xutils.ex.DbException;

/**
 * 喝水记录crud
 */
public interface DwDrinkingDao extends BaseDao<DwDrinking, Integer> {

    /**
     * 使用某个杯子的喝水记录数
     */
    long countByCupId(int cupId) throws DbException;

    long minCreateTime() throws DbException;

    List<DwDrinking> findBetween(long fromTimestamp, long toTimestamp) throws DbException;

    long countBetween(long fromTimestamp, long toTimestamp, boolean leftIncluded, boolean rightIncluded) throws DbException;
}
