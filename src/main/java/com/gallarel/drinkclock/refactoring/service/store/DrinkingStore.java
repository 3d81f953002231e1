package com.gallarel.drinkclock.refactoring.service.store;

import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;

import java.util.List;

public interface DrinkingStore {
    void saveDrinking(DwDrinking drinking);

    List<DwDrinking> getTodayDrinkings();

     /**
     * 统计指定杯子的饮用记录
     *
     * @param cupId 杯子ID
     * @return 结果
     */
    long sumByCup(int cupId);

    /**
     * 获取指定时间所在当天的饮用记录
     *
     * @param time 指定时间
     * @return 饮用记录
     */
     List<DwDrinking> getDrinkingsOn(long time);

    /**
     * Counts the calendar days, from the first record through today, that hold at least one
     * drinking record.
     */
    int getTotalDrankDays();

    /**
     * Returns false for IDs of 0 or less.
     */
    boolean deleteDrinking(int id);
}
