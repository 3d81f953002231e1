/*
 * Template base that implements the shared CRUD by passing each call to the xUtils DbManager
 * obtained from the AppDatabase singleton. Subclasses supply only the entity class, which drives
 * findAll, deleteById and the selector their own queries start from. It keeps no state of its own.
 */
package com.gallarel.drinkclock.refactoring.dao.db.api.impl;

import com.gallarel.drinkclock.refactoring.dao.db.AppDatabase;
import com.gallarel.drinkclock.refactoring.dao.db.api.BaseDao;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;

/**
 * 基本crud模板方法实现
 */
public abstract class AbstractDao<V, T> implements BaseDao<V, T> {

    protected abstract Class<V> getEntityClass();

    @Override
    public List<V> findAll() throws DbException {
        return getDbManager().findAll(getEntityClass());
    }

    @Override
    public boolean save(V object) throws DbException {
        // saveBindingId inserts the row and writes the generated id back into the entity, so
        // callers can read the id after saving.
        return getDbManager().saveBindingId(object);
    }

    @Override
    public boolean saveAll(List<V> objects) throws DbException {
        return getDbManager().saveBindingId(objects);
    }

    @Override
    public void saveOrUpdate(V entity) throws DbException {
        getDbManager().saveOrUpdate(entity);
    }

    @Override
    public void deleteById(T id) throws DbException {
        getDbManager().deleteById(getEntityClass(), id);
    }

    protected Selector<V> createSelector() throws DbException {
        return getDbManager().selector(getEntityClass());
    }

    /**
     * The manager is fetched on each call and never cached in a field, so every operation goes
     * through the singleton.
     */
    protected DbManager getDbManager() {
        return AppDatabase.getInstance().getDbManager();
    }
}
