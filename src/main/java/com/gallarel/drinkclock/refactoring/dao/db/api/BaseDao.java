/*
 * Generic CRUD contract over an entity type V keyed by an id of type T. Every operation may throw
 * the database library's DbException.
 */
package com.gallarel.drinkclock.refactoring.dao.db.api;

import java.util.List;

import org.xutils.ex.DbException;

/**
 * 封装基本的crud
 * <p>V：实体类；T：ID字段类型</p>
 */
public interface BaseDao<V, T> {

    List<V> findAll() throws DbException;

    boolean save(V object) throws DbException;

    boolean saveAll(List<V> objects) throws DbException;

    void saveOrUpdate(V entity) throws DbException;

    void deleteById(T id) throws DbException;
}
