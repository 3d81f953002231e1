/*
 * Cup queries layered on the base CRUD: filter by preset flag and state with optional
 * creation-time ordering, change state in bulk, and count cups by preset flag.
 */
package com.gallarel.drinkclock.refactoring.dao.db.api;

import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;

import java.util.List;

import org.xutils.ex.DbException;

/**
 * 杯子crud
 */
public interface DwCupDao extends BaseDao<DwCup, Integer> {
    List<DwCup> findByPresetAndState(boolean preset, int state, int order) throws DbException;

    void updateState(int state) throws DbException;

    /**
     * 按是否预设统计杯子数量
     */
    long countPreset(boolean preset) throws DbException;
}
