package com.gallarel.drinkclock.refactoring.service.store;

import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;

import java.util.List;

/**
 * Cup persistence used by CupManager. CupStoreImpl reports failures as null, false or
 * 0 instead of throwing.
 */
public interface CupStore {
    /**
     * 查询杯子，返回
     *
     * @param preset  是否预设
     * @param state   状态
     * @param order   0 不排序，负数按创建时间降序，正数升序
     * @return 返回复合条件杯子
     */
    List<DwCup> queryCups(boolean preset, int state, int order);

    /**
     * 返回所有杯子
     *
     * @return 列表
     */
    List<DwCup> getAllCups();

    /**
     * 保存
     *
     * @param cups 杯子
     * @return 结果
     */
    boolean saveCups(List<DwCup> cups);

    boolean saveCup(DwCup cup);

    /**
     * CupStoreImpl sets custom cups to state 1 instead of removing rows.
     */
    void deleteCustomCups();

    void deleteCup(int id);

    /**
     * 查询有多少 cups
     *
     * @param preset preset
     * @return 返回符合条件的杯子数目
     */
    long countCups(boolean preset);
}
