/*
 * Manages the cups offered for logging drinks. init seeds ten preset cups when none exist, loads
 * all cups, purges unused hidden custom cups at most weekly, and caches the rest by id. getCups
 * builds the selectable list: the newest visible custom cup, then the presets of the current unit
 * sorted by capacity. It can also reset the selected cup id in Settings. All persistence goes
 * through StoreHub's CupStore, and getCup finds nothing until init has run.
 */
package com.gallarel.drinkclock.refactoring.repository;

import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;

import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.refactoring.dao.db.AppDatabase;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.service.store.CupStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CupManager {

    private static final String TAG = CupManager.class.getSimpleName();
    /**
     * 按 ID 缓存的杯子
     */
    private SparseArray<DwCup> cupCache = new SparseArray<>();

    private CupManager() {
        //nothing
    }

    /**
     * 初始化
     */
    public void init() {
        // 初始化 DB
        AppDatabase.getInstance();
        //创建预设杯子
        setPresetCups();
        //加载杯子
        List<DwCup> cups = loadCups();
        // 创建索引 cup cache
        setupCupCache(cups);
    }

    /**
     * 加载 杯子
     */
    private List<DwCup> loadCups() {
        // getAllCups returns null on a database error; a null or empty list skips cleaning and is
        // then ignored by setupCupCache.
        List<DwCup> cups = getCupStore().getAllCups();
        if (cups != null && !cups.isEmpty()) {
            cleanDb(cups);
        }
        return cups;
    }

    /**
     * 距上次清理超过一周时，删除状态为 1、非预设且没有饮用记录的杯子
     */
    private void cleanDb(List<DwCup> cups) {
        long now = System.currentTimeMillis();
        // A stored 0 means no time was recorded, so the first run only stamps the time and the
        // first purge comes more than a week later.
        long lastCleanTime = PrefsManager.getInstance().getLong("last_time_clean_db", 0);
        if (lastCleanTime == 0) {
            PrefsManager.getInstance().putLong("last_time_clean_db", now);
        } else {
            // 一周
            if (now - lastCleanTime > DateUtils.WEEK_IN_MILLIS) {
                Log.d(TAG, "cleanDb: start clean");
                int cleanCount = 0;
                // Removing through the iterator also drops each purged cup from the list, so
                // setupCupCache never caches a deleted row.
                for (Iterator<DwCup> each = cups.iterator(); each.hasNext(); ) {
                    DwCup cup = each.next();
                    // Only hidden custom cups are candidates; presets and visible custom cups are
                    // kept even with no records.
                    if (!cup.isPreset() && cup.getState() == DwCup.CUP_STATE_HIDE) {
                        long sum = StoreHub.getInstance().getDrinkingStore().sumByCup(cup.getId());
                        // sumByCup also yields 0 when its query fails, and that case is treated
                        // the same as a cup with no records.
                        if (sum <= 0) {
                            each.remove();
                            getCupStore().deleteCup(cup.getId());
                            cleanCount++;
                        }
                    }
                }
                // Stamped after every purge pass. For example, a stamp on day 0 means the next
                // purge happens at the first init after day 7.
                PrefsManager.getInstance().putLong("last_time_clean_db", now);
                Log.d(TAG, "cleanDb: finish clean, delete count: " + cleanCount);
            }
        }
    }

    /**
     * 使用 SparseArray 缓存杯子数据
     */
    private void setupCupCache(List<DwCup> cups) {
        if (cups != null && !cups.isEmpty()) {
            for (DwCup cup : cups) {
                // Cups without a positive id are left out of the cache.
                if (cup.getId() > 0) {
                    cupCache.put(cup.getId(), cup);
                }
            }
        }
    }

    /**
     * 创建预设 Cup
     *
     * @return true：已存在预设或创建成功，false：创建失败
     */
    private boolean setPresetCups() {
        // Any nonzero count skips seeding. A count of 0, which CupStoreImpl also returns on error,
        // triggers seeding.
        long count = getCupStore().countCups(true);
        if (count != 0) {
            return true;
        }
        // ml Preset cap
        List<DwCup> presets = new ArrayList<>();
        int id = 0;
        // Five metric presets, then five fluid-ounce presets. Each takes its capacity from the
        // matching array at index 0 to 4 and also passes that index as the last argument.
        for (; id < 5; id++) {
            DwCup cup = new DwCup(true, DwCup.PRESET_CAPACITY_ML_ARRAY[id], DwCup.CUP_UNIT_TYPE_ML, id);
            presets.add(cup);
        }
        // floz Preset cap
        for (id = 0; id < 5; id++) {
            DwCup cup = new DwCup(true, DwCup.PRESET_CAPACITY_FLOZ_ARRAY[id], DwCup.CUP_UNIT_TYPE_FLOZ, id);
            presets.add(cup);
        }
        // Returns false if the store reports a failed save or hits a database error.
        return getCupStore().saveCups(presets);
    }

    /**
     * 获取当前计量单位对应的 Cup list，按容量单位排列好，返回的 list 中小的在最前方
     *
     * @param selectCurrent 是否校验当前选中的杯子，校验：如果不在可选择范围内，则选择第一个
     * @return 返回的 list 为可被选中的杯子，如果不存在则返回为空
     */
    public List<DwCup> getCups(boolean selectCurrent) {
        List<DwCup> resultCups = new ArrayList<>();
        // 自定义杯子
        List<DwCup> currentCups = getCupStore().queryCups(false, DwCup.CUP_STATE_NORMAL, -1);
        if (currentCups != null && !currentCups.isEmpty()) {
            resultCups.add(currentCups.get(0));
        }
        // 预设值
        List<DwCup> presets = getCupStore().queryCups(true, DwCup.CUP_STATE_NORMAL, 0);
        // 排序，从小到大
        if (presets != null && presets.size() > 1) {
            Collections.sort(presets, new Comparator<DwCup>() {
                @Override
                public int compare(DwCup lhs, DwCup rhs) {
                    return compareCapacity(lhs, rhs);
                }

                public int compareCapacity(DwCup lhs, DwCup rhs) {
                    // Compares both cups in millilitres, so metric and fluid-ounce presets sort on
                    // one scale. The sign of the float difference maps to -1, 0 or 1.
                    float difference = lhs.getCapacity(DwCup.CUP_UNIT_TYPE_ML) - rhs.getCapacity(DwCup.CUP_UNIT_TYPE_ML);
                    if (difference > 0) {
                        return 1;
                    } else if (difference == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
        // 根据计量单位返回
        if (presets != null && presets.size() > 1) {
            for (DwCup cup : presets) {
                // Keeps only presets whose unit matches Settings.getUnits(). With the five seeded
                // per unit, this appends five cups in ascending capacity.
                if (cup.getUnitType() == Settings.getUnits()) {
                    resultCups.add(cup);
                }
            }
        }
        if (selectCurrent) {
            selectCurrentCup(resultCups);
        }
        return resultCups;
    }

    /**
     * 保存 cup
     */
    public void saveCup(DwCup cup) {
        // A fresh create time makes this cup the newest, so the descending query in getCups
        // returns it first.
        cup.setCreateTime(System.currentTimeMillis());
        cup.setState(DwCup.CUP_STATE_NORMAL);
        cup.setPreset(false);
        // 删除其他可用 cup
        getCupStore().deleteCustomCups();
        // 保存信息
        if (getCupStore().saveCup(cup)) {
            // Cached only when the store reports success.
            cupCache.put(cup.getId(), cup);
        }
    }

    /**
     * get cup
     */
    public DwCup getCup(int cupId) {
        // Returns null for any id not cached, including every id before init runs.
        return cupCache.get(cupId);
    }

    /**
     * 刷新 cup
     */
    public void refresh() {
        // The returned list is discarded; the call is made for its side effect of resetting an
        // invalid selected cup id.
        getCups(true);
    }


    private void selectCurrentCup(List<DwCup> cups) {
        if (cups == null || cups.isEmpty()) {
            return;
        }
        int current = Settings.getCurrentCapId();
        boolean currentExists = false;
        for (DwCup cup : cups) {
            // Once currentExists becomes true it stays true for the rest of the loop.
            currentExists = current == cup.getId() || currentExists;
        }
        if (!currentExists) {
            // Falls back to the first entry: the custom cup if one is listed, otherwise the
            // smallest preset of the current unit.
            Settings.setCurrentCapId(cups.get(0).getId());
        }
    }

    /**
     * CupManager holder
     */
    private static class CupManagerHolder {
        /**
         * instance
         */
        private static CupManager instance = new CupManager();
    }

    /**
     * get instance
     *
     * @return CupManager
     */
    public static CupManager getInstance() {
        return CupManagerHolder.instance;
    }

    private CupStore getCupStore() {
        // Looked up from StoreHub on each call, so this class shares the hub's single CupStore
        // instance.
        return StoreHub.getInstance().getCupStore();
    }
}
